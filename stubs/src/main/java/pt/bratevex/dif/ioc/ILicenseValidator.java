/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.ioc;

/**
 * Tells which licence an application is registered with.
 */
public interface ILicenseValidator {

	boolean isRegisteredPremium();

	boolean isRegisteredStandart();
}
