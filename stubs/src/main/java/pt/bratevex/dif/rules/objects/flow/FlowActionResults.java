/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.objects.flow;

/**
 * The outcome of a flow action.
 */
public enum FlowActionResults {
	SUCCESS, FAILED
}
