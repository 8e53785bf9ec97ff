/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

/**
 * The page tag a grid column is drawn in.
 */
public interface IDIF2TagExecutionContext {
}
