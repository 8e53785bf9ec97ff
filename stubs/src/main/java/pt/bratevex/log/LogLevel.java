/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.log;

/**
 * Log levels.
 */
public enum LogLevel {
	DEBUG, INFO, WARN, ERROR
}
