/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.exception;

/**
 * A failure inside the framework.
 */
public class InternalFrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public InternalFrameworkException(String message) {
		super(message);
	}

	public InternalFrameworkException(Throwable cause) {
		super(cause);
	}

	public InternalFrameworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
