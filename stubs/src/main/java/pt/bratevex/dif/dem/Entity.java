/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem;

/**
 * The kinds of DEM entity a document may belong to.
 */
public enum Entity {
	APPLICATION, SERVICE, STAGE
}
