/*
 * Stand-in for the DIF framework (host program, not available): reads and writes bean attributes
 * by name.
 */
package pt.bratevex.dif.model.beans;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Attribute access by (dotted) path on beans, and conversion of text to attribute types.
 */
public final class BeanAttributes {

	private static final String[] DATE_FORMATS = { "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "dd-MM-yyyy", "dd/MM/yyyy HH:mm:ss",
		"dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	private BeanAttributes() {
	}

	/** Converts a text value to the given type; blank text gives null except for strings. */
	public static Object convert(String value, Class<?> type) {
		if (value == null)
			return null;
		if (type == String.class || type == Object.class)
			return value;
		String text = value.trim();
		if (text.length() == 0)
			return null;
		if (type == Long.class || type == long.class)
			return new BigDecimal(text).longValue();
		if (type == Integer.class || type == int.class)
			return new BigDecimal(text).intValue();
		if (type == Short.class || type == short.class)
			return new BigDecimal(text).shortValue();
		if (type == BigDecimal.class)
			return new BigDecimal(text);
		if (type == Double.class || type == double.class)
			return Double.valueOf(text);
		if (type == Float.class || type == float.class)
			return Float.valueOf(text);
		if (type == Character.class || type == char.class)
			return text.charAt(0);
		if (type == Boolean.class || type == boolean.class)
			return "true".equalsIgnoreCase(text) || "S".equalsIgnoreCase(text) || "1".equals(text);
		if (Date.class.isAssignableFrom(type))
			return toDate(text);
		throw new IllegalArgumentException("Cannot convert '" + value + "' to " + type.getSimpleName());
	}

	/** Reads a value by path ("a.b.c"); a missing link in the path gives null. */
	public static Object read(Object bean, String path) {
		Object current = bean;
		String[] segments = path.split("\\.");
		for (int i = 0; i < segments.length && current != null; i++) {
			if (current instanceof IBeanAttributes && !(current instanceof AbstractBeanAttributes)) {
				StringBuilder rest = new StringBuilder(segments[i]);
				for (int j = i + 1; j < segments.length; j++)
					rest.append('.').append(segments[j]);
				return ((IBeanAttributes) current).getAttribute(rest.toString());
			}
			if (current instanceof AbstractBeanAttributes && ((AbstractBeanAttributes) current).hasExtraAttribute(segments[i])) {
				current = ((AbstractBeanAttributes) current).getExtraAttribute(segments[i]);
				continue;
			}
			Method getter = getter(current.getClass(), segments[i]);
			if (getter == null)
				return null;
			try {
				current = getter.invoke(current);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + segments[i] + " of " + current.getClass().getSimpleName(), e);
			}
		}
		return current;
	}

	public static String readAsString(Object bean, String path) {
		return toText(read(bean, path));
	}

	public static Method getter(Class<?> type, String property) {
		for (Method method : type.getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length == 0
					&& (name.equalsIgnoreCase("get" + property) || name.equalsIgnoreCase("is" + property)) && !name.equals("getClass"))
				return method;
		}
		return null;
	}

	public static Method setter(Class<?> type, String property) {
		for (Method method : type.getMethods())
			if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + property))
				return method;
		return null;
	}

	/** Sets a simple property of a bean from text; returns false when it has no such property. */
	public static boolean writeFromString(Object bean, String property, String value) {
		Method setter = setter(bean.getClass(), property);
		if (setter == null)
			return false;
		try {
			setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
			return true;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot set " + property + " to '" + value + "'", e);
		}
	}

	public static Date toDate(String text) {
		for (String format : DATE_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			try {
				if (text.length() == format.replace("'", "").length())
					return parser.parse(text);
			} catch (ParseException e) {
				// tries the next format
			}
		}
		throw new IllegalArgumentException("Not a date: " + text);
	}

	/** Text of a value: dates as dd-MM-yyyy (with the time when it has one), numbers plain. */
	public static String toText(Object value) {
		if (value == null)
			return null;
		if (value instanceof Date) {
			SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
			String format = "00:00:00".equals(time.format((Date) value)) ? "dd-MM-yyyy" : "dd-MM-yyyy HH:mm:ss";
			return new SimpleDateFormat(format).format((Date) value);
		}
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}
}
