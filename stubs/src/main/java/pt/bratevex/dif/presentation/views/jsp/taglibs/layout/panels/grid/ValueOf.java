/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * An attribute's value (through relations).
 */
public class ValueOf extends AbstractCalcField {

	private final String attribute;

	public ValueOf(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		return BeanAttributes.readAsString(record, attribute);
	}
}
