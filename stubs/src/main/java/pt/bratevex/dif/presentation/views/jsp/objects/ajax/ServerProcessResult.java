/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a server process: progress, whether it ended or failed, and its properties.
 */
public class ServerProcessResult {

	private String actionDescription;

	private int current;

	private int total;

	private boolean ended;

	private boolean failed;

	private final Map<String, String> props = new LinkedHashMap<String, String>();

	public String getActionDescription() {
		return actionDescription;
	}

	public int getCurrent() {
		return current;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public int getTotal() {
		return total;
	}

	public boolean isEnded() {
		return ended;
	}

	public boolean isFailed() {
		return failed;
	}

	void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	void setEnded(boolean ended) {
		this.ended = ended;
	}

	void setFailed(boolean failed) {
		this.failed = failed;
	}

	void setProgress(int current, int total) {
		this.current = current;
		this.total = total;
	}
}
