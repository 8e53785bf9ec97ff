/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * How the filters of a set are combined.
 */
public enum ConditionOperator {
	AND, OR
}
