/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

/**
 * Where a script contribution goes in the page.
 */
public enum ScriptletScope {
	HEAD, BODY
}
