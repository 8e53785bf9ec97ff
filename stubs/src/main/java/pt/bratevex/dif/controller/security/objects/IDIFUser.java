/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.security.objects;

import java.util.Collection;

import pt.bratevex.dif.exception.security.IdentityManagerException;

/**
 * A user: id, name, attributes and groups.
 */
public interface IDIFUser {

	Object getAttribute(String name);

	Collection<String> getGroupIDs() throws IdentityManagerException;

	String getID();

	String getName();
}
