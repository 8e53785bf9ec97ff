/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * A user's session: attributes and the signed-in user.
 */
public interface IDIFSession {

	/** Keeps a value; null removes it. */
	void addAttribute(String name, Object value);

	Object getAttribute(String name);

	String getSessionID();

	/** The signed-in user, or null. */
	IDIFUser getUser();
}
