/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * How a relation is joined: NORMAL is an inner join.
 */
public enum JoinType {
	NORMAL, LEFT_OUTER_JOIN
}
