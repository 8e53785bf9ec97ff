/*
 * Stand-in for the DIF framework (host program, not available): a row of named values.
 */
package pt.bratevex.dif.model.sql;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * A row of named values (an SQL result row, a shopping-cart line); names ignore case.
 */
public class GenericBeanAttributes implements IBeanAttributes, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	private final Map<String, String> names = new LinkedHashMap<String, String>();

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getAttributeAsString(String name) {
		return BeanAttributes.toText(attributes.get(name));
	}

	/** The attribute names, as first given. */
	public Iterable<String> getAttributeNames() {
		return names.values();
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public void setAttribute(String name, Object value) {
		names.putIfAbsent(name.toUpperCase(), name);
		attributes.put(name, value);
	}

	@Override
	public void setAttributeFromString(String name, String value) {
		setAttribute(name, value);
	}
}
