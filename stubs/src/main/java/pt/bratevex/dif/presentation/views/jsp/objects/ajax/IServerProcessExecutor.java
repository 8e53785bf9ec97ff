/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

/**
 * The work a server process does.
 */
public interface IServerProcessExecutor {

	void execute(GenericServerProcessWorker worker, Map<String, Object> parameters, String language);
}
