/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.interfaces;

/**
 * A stage: its id (the class's simple name, lower case), name, class and service.
 */
public interface IStage {

	/** The groups allowed in, from the stage's or its service's access control; empty is public. */
	java.util.List<String> getAccessGroups();

	String getID();

	String getName();

	Class<?> getStageClass();
}
