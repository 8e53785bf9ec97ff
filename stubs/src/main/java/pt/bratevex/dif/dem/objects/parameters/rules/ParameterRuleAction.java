/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.rules;

/**
 * What a parameter rule does to the fields it names.
 */
public enum ParameterRuleAction {
	HIDE, DISABLE
}
