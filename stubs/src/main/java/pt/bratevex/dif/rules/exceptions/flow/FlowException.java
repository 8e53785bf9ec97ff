/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.exceptions.flow;

/**
 * A flow could not be built or run.
 */
public class FlowException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlowException(String message) {
		super(message);
	}

	public FlowException(Throwable cause) {
		super(cause);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
