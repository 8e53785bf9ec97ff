/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.exception.objects;

/**
 * A parameter or parameter error could not be handled.
 */
public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}

	public ParameterException(Throwable cause) {
		super(cause);
	}

	public ParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
