/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.dem.interfaces.IStageInstance;

/**
 * The response of a request: the stage instance that answered.
 */
public interface IDIFResponse {

	IStageInstance getStageInstance();
}
