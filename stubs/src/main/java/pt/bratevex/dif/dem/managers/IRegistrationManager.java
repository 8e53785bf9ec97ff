/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.managers;

/**
 * Tells whether an application is registered.
 */
public interface IRegistrationManager {

	boolean isApplicationRegistered(String applicationId);
}
