/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IStageInstance;

/**
 * The context of a request to a stage: session, request, results, messages and redirection.
 */
public interface IDIFContext {

	void addResultMessage(String type, String title, String description);

	void addResultMessage(String type, String title, String description, boolean popup);

	void addResultMessage(String type, String title, String description, boolean popup, boolean html);

	void addStageResult(String key, Object value);

	String getLanguage();

	IDIFRequest getRequest();

	IDIFSession getSession();

	/** The current stage's id. */
	String getStage();

	IStageInstance getStageInstance();

	Map<String, Object> getStageResults();

	void redirectTo(String stageId);

	void redirectTo(String stageId, Map<String, Object> parameters);

	void redirectTo(String stageId, String parameters);
}
