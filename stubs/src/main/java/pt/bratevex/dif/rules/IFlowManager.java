/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules;

/**
 * Builds flows.
 */
public interface IFlowManager {
}
