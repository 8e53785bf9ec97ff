/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.exceptions;

/**
 * A rule group or flow got more context parameters than it takes.
 */
public class TooManyContextParamsException extends Exception {

	private static final long serialVersionUID = 1L;

	public TooManyContextParamsException(String message) {
		super(message);
	}

	public TooManyContextParamsException(Throwable cause) {
		super(cause);
	}

	public TooManyContextParamsException(String message, Throwable cause) {
		super(message, cause);
	}
}
