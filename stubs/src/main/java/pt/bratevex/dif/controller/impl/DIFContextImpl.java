/*
 * Stand-in for the DIF framework (host program, not available): the context of one request.
 */
package pt.bratevex.dif.controller.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

/**
 * Session, request, the stage answering, its results and messages, and where it redirects.
 */
public class DIFContextImpl implements IDIFContext {

	private final IDIFSession session;

	private final IDIFRequest request;

	private final Map<String, Object> stageResults = new LinkedHashMap<String, Object>();

	private final List<Map<String, Object>> resultMessages = new ArrayList<Map<String, Object>>();

	private String stageId;

	private IStageInstance stageInstance;

	private String redirectStage;

	private Map<String, Object> redirectParameters;

	public DIFContextImpl(IDIFSession session, IDIFRequest request, String stageId) {
		this.session = session;
		this.request = request;
		this.stageId = stageId;
	}

	@Override
	public void addResultMessage(String type, String title, String description) {
		addResultMessage(type, title, description, false, false);
	}

	@Override
	public void addResultMessage(String type, String title, String description, boolean popup) {
		addResultMessage(type, title, description, popup, false);
	}

	@Override
	public void addResultMessage(String type, String title, String description, boolean popup, boolean html) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("type", type);
		message.put("title", title);
		message.put("description", description);
		resultMessages.add(message);
	}

	@Override
	public void addStageResult(String key, Object value) {
		stageResults.put(key, value);
	}

	@Override
	public String getLanguage() {
		return DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage();
	}

	public Map<String, Object> getRedirectParameters() {
		return redirectParameters;
	}

	public String getRedirectStage() {
		return redirectStage;
	}

	@Override
	public IDIFRequest getRequest() {
		return request;
	}

	public List<Map<String, Object>> getResultMessages() {
		return resultMessages;
	}

	@Override
	public IDIFSession getSession() {
		return session;
	}

	@Override
	public String getStage() {
		return stageId;
	}

	@Override
	public IStageInstance getStageInstance() {
		return stageInstance;
	}

	@Override
	public Map<String, Object> getStageResults() {
		return stageResults;
	}

	@Override
	public void redirectTo(String stage) {
		redirectTo(stage, new LinkedHashMap<String, Object>());
	}

	@Override
	public void redirectTo(String stage, Map<String, Object> parameters) {
		this.redirectStage = stage;
		this.redirectParameters = parameters == null ? new LinkedHashMap<String, Object>() : parameters;
	}

	@Override
	public void redirectTo(String stage, String parameters) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (parameters != null)
			for (String pair : parameters.split("&"))
				if (pair.contains("="))
					map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		redirectTo(stage, map);
	}

	public void setStageInstance(final String id, final Object instance) {
		this.stageId = id;
		this.stageInstance = new IStageInstance() {
			@Override
			public String getID() {
				return id;
			}

			@Override
			public Object getInstance() {
				return instance;
			}
		};
	}
}
