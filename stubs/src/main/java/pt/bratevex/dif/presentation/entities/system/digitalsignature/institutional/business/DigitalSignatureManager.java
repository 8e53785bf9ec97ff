/*
 * Stand-in for the DIF framework's digital signature (a signing service, not available): a plain
 * stand-in; nothing is signed for real, the PDF given only gets a mark naming the signature field.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.utils.pdf.CertificateManager;

/**
 * The digital signatures; each marks the PDFs it is given as signed.
 */
public class DigitalSignatureManager {

	/** The field the institutional signature adds. */
	public static final String SIGNATURE_FIELD = "SignatureAddedByBratevex";

	private static final DigitalSignatureManager INSTANCE = new DigitalSignatureManager();

	public static DigitalSignatureManager getInstance() {
		return INSTANCE;
	}

	public IBusinessDigitalSignature getSignature(final String id) {
		return new IBusinessDigitalSignature() {
			@Override
			public DigitalSignatureConfigurations getConfigurations() {
				return new DigitalSignatureConfigurations();
			}

			@Override
			public boolean getReadyToUse() {
				return true;
			}

			@Override
			public ByteArrayOutputStream signPDF(byte[] pdf, String fileName, boolean visible, boolean timestamp) throws IOException {
				if (CertificateManager.getInstance().hasSignature(pdf, SIGNATURE_FIELD))
					throw new IOException("The field " + SIGNATURE_FIELD + " already exists");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(pdf);
				out.write(("\n" + CertificateManager.SIGNATURE_MARK + SIGNATURE_FIELD + " " + id + "\n").getBytes(StandardCharsets.ISO_8859_1));
				return out;
			}
		};
	}
}
