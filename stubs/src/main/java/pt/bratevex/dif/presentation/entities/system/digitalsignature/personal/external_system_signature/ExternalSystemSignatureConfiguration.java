/*
 * Stand-in for the DIF framework's external signing system (a signing service, not available): a
 * plain stand-in that is never active.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature;

/**
 * The external signing system's settings.
 */
public class ExternalSystemSignatureConfiguration {

	private static final ExternalSystemSignatureConfiguration INSTANCE = new ExternalSystemSignatureConfiguration();

	public static ExternalSystemSignatureConfiguration getInstance() {
		return INSTANCE;
	}

	public Boolean getActive() {
		return false;
	}
}
