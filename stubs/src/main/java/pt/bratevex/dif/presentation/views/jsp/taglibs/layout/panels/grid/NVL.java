/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * An attribute's value, or when it is empty another attribute's value (or the text given).
 */
public class NVL extends AbstractCalcField {

	private final String attribute;

	private final String fallback;

	public NVL(String attribute, String fallback) {
		this.attribute = attribute;
		this.fallback = fallback;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = read(record, attribute);
		if (value != null && value.length() > 0)
			return value;
		String other = read(record, fallback);
		return other != null ? other : fallback;
	}

	private static String read(Object record, String attribute) {
		try {
			return BeanAttributes.readAsString(record, attribute);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
