/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * An attribute's value cut to a length, with "..." when cut.
 */
public class Truncate extends AbstractCalcField {

	private final String attribute;

	private final int length;

	public Truncate(String attribute, int length) {
		this.attribute = attribute;
		this.length = length;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = BeanAttributes.readAsString(record, attribute);
		return value == null || value.length() <= length ? value : value.substring(0, length) + "...";
	}
}
