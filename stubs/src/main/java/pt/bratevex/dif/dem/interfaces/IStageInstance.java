/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.interfaces;

/**
 * A running instance of a stage.
 */
public interface IStageInstance {

	String getID();

	/** The stage object. */
	Object getInstance();
}
