/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * Shows a label for an attribute's value ("key,label,key,label" or a map).
 */
public class Decode extends AbstractCalcField {

	private final String attribute;

	private final Map<String, String> labels;

	public Decode(String attribute, Map<String, String> labels) {
		this.attribute = attribute;
		this.labels = labels;
	}

	public Decode(String attribute, String pairs) {
		this.attribute = attribute;
		this.labels = new LinkedHashMap<String, String>();
		String[] items = pairs.split(",");
		for (int i = 0; i + 1 < items.length; i += 2)
			labels.put(items[i].trim(), items[i + 1].trim());
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = BeanAttributes.readAsString(record, attribute);
		String label = labels.get(value == null ? "" : value);
		return label == null ? value : label;
	}
}
