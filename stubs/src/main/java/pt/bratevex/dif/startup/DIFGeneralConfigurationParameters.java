/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.startup;

/**
 * General settings of the host.
 */
public class DIFGeneralConfigurationParameters {

	private static final DIFGeneralConfigurationParameters INSTANCE = new DIFGeneralConfigurationParameters();

	public static DIFGeneralConfigurationParameters getInstance() {
		return INSTANCE;
	}

	public String getDefaultLanguage() {
		return "pt";
	}
}
