/*
 * Stand-in for the DIF framework's licence validator (a licence service, not available): it
 * always refuses.
 */
package pt.bratevex.dif.ioc;

/**
 * No licence is registered.
 */
public class LicenseValidatorImpl implements ILicenseValidator {

	@Override
	public boolean isRegisteredPremium() {
		return false;
	}

	@Override
	public boolean isRegisteredStandart() {
		return false;
	}
}
