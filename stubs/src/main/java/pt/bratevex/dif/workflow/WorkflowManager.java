/*
 * Stand-in for the DIF framework's workflow engine (host program, not available): a plain
 * stand-in. Petitions this module makes carry no workflow instance; an instance asked for runs no
 * action.
 */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.workflow.actions.WorkflowActionResult;

/**
 * The workflow engine; it holds no workflow, so every action answers failure.
 */
public class WorkflowManager {

	private static final WorkflowManager INSTANCE = new WorkflowManager();

	public static WorkflowManager getInstance() {
		return INSTANCE;
	}

	public WorkflowInstance getWorkflowInstance(Long id) {
		return new WorkflowInstance(id);
	}

	/**
	 * A workflow instance.
	 */
	public static class WorkflowInstance {

		private final Long id;

		WorkflowInstance(Long id) {
			this.id = id;
		}

		public WorkflowActionResult executeAction(IDIFContext context, String action, String observation, String publicObservation) {
			return new WorkflowActionResult(false, "No workflow engine runs workflow " + id);
		}
	}
}
