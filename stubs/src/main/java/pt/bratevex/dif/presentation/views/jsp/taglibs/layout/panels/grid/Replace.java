/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * An attribute's value with texts replaced ("from,to,from,to").
 */
public class Replace extends AbstractCalcField {

	private final String attribute;

	private final String[] pairs;

	public Replace(String attribute, String pairs) {
		this.attribute = attribute;
		this.pairs = pairs.split(",", -1);
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = BeanAttributes.readAsString(record, attribute);
		for (int i = 0; value != null && i + 1 < pairs.length; i += 2)
			value = value.replace(pairs[i], pairs[i + 1]);
		return value;
	}
}
