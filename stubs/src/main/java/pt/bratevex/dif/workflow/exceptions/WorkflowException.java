/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.workflow.exceptions;

/**
 * A workflow action failed.
 */
public class WorkflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
