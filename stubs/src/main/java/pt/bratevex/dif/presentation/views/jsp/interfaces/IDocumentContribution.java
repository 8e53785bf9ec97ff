/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * Something a grid column adds to the page (a script).
 */
public interface IDocumentContribution {

	String getId();
}
