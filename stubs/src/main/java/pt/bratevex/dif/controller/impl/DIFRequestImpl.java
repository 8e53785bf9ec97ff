/*
 * Stand-in for the DIF framework (host program, not available): a request's parameters, body and
 * attributes.
 */
package pt.bratevex.dif.controller.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.objects.RESTAction;

/**
 * Parameters are kept with names that ignore case; values are Strings (several values are kept
 * comma separated) or uploaded files.
 */
public class DIFRequestImpl implements IDIFRequest {

	private final Map<String, Object> parameters = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private final RESTAction restAction;

	private final String body;

	public DIFRequestImpl(Map<String, ?> parameters, RESTAction restAction, String body) {
		if (parameters != null)
			this.parameters.putAll(parameters);
		this.restAction = restAction;
		this.body = body;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public Object getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public RESTAction getRestAction() {
		return restAction;
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
