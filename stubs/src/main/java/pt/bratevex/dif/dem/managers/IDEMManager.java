/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IStage;

/**
 * The applications, services and stages that are registered.
 */
public interface IDEMManager {

	IApplication getApplication(String applicationId);

	/** The stage by id, simple or full class name, in any case; null if none. */
	IStage getStage(String stageId);
}
