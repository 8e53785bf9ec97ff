/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters;

/**
 * Where a parameter's value lives: the request, the session, or the request under its own id.
 */
public enum ParameterScope {
	STAGE, SESSION, GLOBAL_REQUEST
}
