/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * The kinds of filter: SQL is a raw restriction where this_ is the root table.
 */
public enum FilterType {
	EQUALS, NOT_EQUALS, LIKE, BETWEEN, IN, IS_NULL, IS_NOT_NULL, SQL
}
