/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * Sort direction.
 */
public enum SortMode {
	ASCENDING, DESCENDING
}
