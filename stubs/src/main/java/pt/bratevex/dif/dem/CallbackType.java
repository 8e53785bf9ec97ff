/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem;

/**
 * How a stage's callback keeps its parameters.
 */
public enum CallbackType {
	ON, OFF, SAVE_PARAMETERS
}
