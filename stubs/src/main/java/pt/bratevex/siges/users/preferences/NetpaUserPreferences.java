/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the user's preferences, kept in the session.
 */
package pt.bratevex.siges.users.preferences;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The signed-in user's preferences, built once per session.
 */
public final class NetpaUserPreferences {

	private static final String SESSION_KEY = "NETPA_USER_PREFERENCES";

	private NetpaUserPreferences() {
	}

	/** The preferences kept in the session, or null. */
	public static NetpaPreferences getFromSession(IDIFSession session) {
		return session == null ? null : (NetpaPreferences) session.getAttribute(SESSION_KEY);
	}

	/** A suffix of session keys that tells the user's data apart. */
	public static String getSessionSuffix(IDIFContext context) {
		if (context == null || context.getSession() == null || context.getSession().getUser() == null)
			return "";
		return "_" + context.getSession().getUser().getID();
	}

	public static NetpaPreferences getUserPreferences(IDIFContext context) throws NetpaUserPreferencesException {
		if (context == null || context.getSession() == null || context.getSession().getUser() == null)
			throw new NetpaUserPreferencesException("No user is signed in");
		NetpaPreferences preferences = getFromSession(context.getSession());
		if (preferences == null) {
			preferences = new NetpaPreferences(context.getSession().getUser());
			context.getSession().addAttribute(SESSION_KEY, preferences);
		}
		return preferences;
	}
}
