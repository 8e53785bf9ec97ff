/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.exceptions;

/**
 * A rule group or flow lacks a context parameter.
 */
public class MissingContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingContextException(String message) {
		super(message);
	}

	public MissingContextException(Throwable cause) {
		super(cause);
	}

	public MissingContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
