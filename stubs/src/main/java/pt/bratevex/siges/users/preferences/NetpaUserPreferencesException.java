/*
 * Stand-in for outside code (the SIGES student-records platform, not available).
 */
package pt.bratevex.siges.users.preferences;

/**
 * The user's preferences could not be read.
 */
public class NetpaUserPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetpaUserPreferencesException(String message) {
		super(message);
	}
}
