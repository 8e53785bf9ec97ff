/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules;

/**
 * The flow manager; flows build themselves (getInstance), so it holds nothing.
 */
public class FlowManager implements IFlowManager {
}
