/*
 * Stand-in for the DIF framework's PDF certificates (a digital-signature service, not available):
 * a plain stand-in; it reads the mark the signature stand-in leaves, nothing is verified for real.
 */
package pt.bratevex.dif.utils.pdf;

import java.nio.charset.StandardCharsets;

/**
 * Tells whether a PDF carries a signature mark.
 */
public class CertificateManager {

	/** The mark a signature leaves: a PDF comment after the document, naming the signature field. */
	public static final String SIGNATURE_MARK = "%%SignedField:";

	private static final CertificateManager INSTANCE = new CertificateManager();

	public static CertificateManager getInstance() {
		return INSTANCE;
	}

	public boolean hasSignature(byte[] pdf, String fieldName) {
		return pdf != null && new String(pdf, StandardCharsets.ISO_8859_1).contains(SIGNATURE_MARK + fieldName);
	}

	public boolean validateSignature(byte[] pdf) {
		return pdf != null && new String(pdf, StandardCharsets.ISO_8859_1).contains(SIGNATURE_MARK);
	}
}
