/*
 * Stand-in for the DIF framework's registration service (a licence service, not available): it
 * always refuses.
 */
package pt.bratevex.dif.dem.managers.impl;

import pt.bratevex.dif.dem.managers.IRegistrationManager;

/**
 * No application is registered.
 */
public class RegistrationManagerImpl implements IRegistrationManager {

	@Override
	public boolean isApplicationRegistered(String applicationId) {
		return false;
	}
}
