/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.reporting.exception;

/**
 * A report could not be compiled, filled or exported.
 */
public class ReportingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportingException(Throwable cause) {
		super(cause);
	}
}
