/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional;

/**
 * The settings of a digital signature: its scope and the personal signature's type.
 */
public class DigitalSignatureConfigurations {

	/**
	 * Who signs a document: the institution, a person, or both.
	 */
	public enum DIGITAL_SIGNATURE_SCOPE {
		INSTITUTIONAL("I"), PERSONAL("P"), INSTITUTIONAL_PERSONAL("IP");

		private final String id;

		DIGITAL_SIGNATURE_SCOPE(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public String getDigitalSignaturePersonalType() {
		return System.getProperty("documentosnet.signature.personal.type", "CC");
	}

	public String getDigitalSignatureScope() {
		return System.getProperty("documentosnet.signature.scope", DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId());
	}
}
