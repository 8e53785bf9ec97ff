/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;

/**
 * A request to a stage: its parameters (names ignore case), attributes and REST action.
 */
public interface IDIFRequest {

	Object getAttribute(String name);

	/** The request body (a grid's JSON record), or null. */
	String getBody();

	Object getParameter(String name);

	Map<String, Object> getParameters();

	RESTAction getRestAction();

	void setAttribute(String name, Object value);
}
