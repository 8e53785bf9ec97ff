/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.events.exceptions;

/**
 * An event could not be published.
 */
public class EventException extends Exception {

	private static final long serialVersionUID = 1L;

	public EventException(String message) {
		super(message);
	}

	public EventException(Throwable cause) {
		super(cause);
	}

	public EventException(String message, Throwable cause) {
		super(message, cause);
	}
}
