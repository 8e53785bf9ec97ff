/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.sql;

/**
 * The SQL dialect a statement is written in.
 */
public enum SQLDialect {
	ORACLE
}
