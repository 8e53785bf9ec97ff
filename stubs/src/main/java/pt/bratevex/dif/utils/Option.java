/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * A key and its label.
 */
public class Option<T> {

	private final T key;

	private final String value;

	public Option(T key, String value) {
		this.key = key;
		this.value = value;
	}

	/** Options from beans: a key attribute and a label attribute of each. */
	public static List<Option<String>> listToOptions(List<?> beans, String keyAttribute, String labelAttribute) {
		List<Option<String>> options = new ArrayList<Option<String>>();
		for (Object bean : beans)
			options.add(new Option<String>(BeanAttributes.readAsString(bean, keyAttribute), BeanAttributes.readAsString(bean, labelAttribute)));
		return options;
	}

	public T getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
