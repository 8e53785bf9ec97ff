/*
 * Stand-in for the DIF framework (host program, not available): the base of the model's entities.
 */
package pt.bratevex.dif.model.beans;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.utils.common.IBeanAttributes;

/**
 * An entity whose properties are read by (dotted) path and which may carry extra attributes that
 * are no property, such as the SQL expression fields of a query.
 */
public abstract class AbstractBeanAttributes implements IBeanAttributes {

	private transient Map<String, Object> extraAttributes;

	@Override
	public Object getAttribute(String name) {
		return BeanAttributes.read(this, name);
	}

	@Override
	public String getAttributeAsString(String name) {
		return BeanAttributes.readAsString(this, name);
	}

	public Object getExtraAttribute(String name) {
		return extraAttributes == null ? null : extraAttributes.get(name);
	}

	public boolean hasExtraAttribute(String name) {
		return extraAttributes != null && extraAttributes.containsKey(name);
	}

	public void setExtraAttribute(String name, Object value) {
		if (extraAttributes == null)
			extraAttributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		extraAttributes.put(name, value);
	}

	@Override
	public void setAttributeFromString(String name, String value) {
		if (!BeanAttributes.writeFromString(this, name, value))
			setExtraAttribute(name, value);
	}
}
