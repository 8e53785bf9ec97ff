/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * A sort on an attribute path.
 */
public class Sort {

	private final SortMode mode;

	private final String attribute;

	public Sort(SortMode mode, String attribute) {
		this.mode = mode;
		this.attribute = attribute;
	}

	public String getAttribute() {
		return attribute;
	}

	public SortMode getMode() {
		return mode;
	}
}
