/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects;

/**
 * A view a stage answers with.
 */
public class ViewObject {

	/** The target view is not drawn here: the JSON answer stands for it. */
	public ViewObject(String target) {
	}
}
