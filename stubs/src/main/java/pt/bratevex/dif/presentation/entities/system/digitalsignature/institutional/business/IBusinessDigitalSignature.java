/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;

/**
 * A configured digital signature.
 */
public interface IBusinessDigitalSignature {

	DigitalSignatureConfigurations getConfigurations();

	boolean getReadyToUse();

	ByteArrayOutputStream signPDF(byte[] pdf, String fileName, boolean visible, boolean timestamp) throws Exception;
}
