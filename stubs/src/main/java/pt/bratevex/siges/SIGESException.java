/*
 * Stand-in for outside code (the SIGES student-records platform, not available).
 */
package pt.bratevex.siges;

/**
 * A failure of the student-records platform.
 */
public class SIGESException extends Exception {

	private static final long serialVersionUID = 1L;

	public SIGESException(String message) {
		super(message);
	}
}
