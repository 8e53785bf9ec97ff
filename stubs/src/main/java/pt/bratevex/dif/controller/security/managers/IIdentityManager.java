/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.security.managers;

import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

/**
 * Users and groups.
 */
public interface IIdentityManager {

	void addGroup(IDIFGroup group) throws IdentityManagerException;

	IDIFGroup getGroup(String groupId) throws IdentityManagerException;

	IDIFUser getUser(String userId) throws IdentityManagerException;

	void updateGroup(IDIFGroup group) throws IdentityManagerException;
}
