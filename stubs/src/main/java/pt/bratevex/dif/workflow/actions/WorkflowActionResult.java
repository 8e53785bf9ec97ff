/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.workflow.actions;

/**
 * The result of a workflow action.
 */
public class WorkflowActionResult {

	private final boolean success;

	private final String message;

	public WorkflowActionResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
