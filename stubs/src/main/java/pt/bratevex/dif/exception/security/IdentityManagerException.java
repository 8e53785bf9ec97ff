/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.exception.security;

/**
 * The identity manager failed.
 */
public class IdentityManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public IdentityManagerException(String message) {
		super(message);
	}

	public IdentityManagerException(Throwable cause) {
		super(cause);
	}

	public IdentityManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
