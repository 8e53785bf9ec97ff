/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.objects;

/**
 * The REST action of a request, from its HTTP method.
 */
public enum RESTAction {
	GET, POST, PUT, DELETE
}
