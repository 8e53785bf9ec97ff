/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.errors;

/**
 * Why a parameter is in error.
 */
public enum ParameterErrorType {
	MISSING, CONSTRAINT, VALIDATOR
}
