/*
 * Stand-in for the DIF framework (host program, not available): writes answers as JSON.
 */
package pt.bratevex.dif.controller.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;

/**
 * JSON of maps, lists, values and beans (their getters, nested beans down to a few levels; dates as
 * dd-MM-yyyy, with the time when they have one).
 */
public final class JSONWriter {

	private static final int MAX_DEPTH = 3;

	private JSONWriter() {
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value, 0);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value, int depth) {
		if (value instanceof HibernateProxy) {
			LazyInitializer lazy = ((HibernateProxy) value).getHibernateLazyInitializer();
			// a proxy left by a closed session (an object kept in the HTTP session) shows its id
			value = lazy.isUninitialized() && (lazy.getSession() == null || !lazy.getSession().isOpen()) ? lazy.getIdentifier() : lazy.getImplementation();
		}
		if (value == null)
			out.append("null");
		else if (value instanceof Number || value instanceof Boolean)
			out.append(value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString());
		else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum || value instanceof Date)
			string(out, value instanceof Date ? BeanAttributes.toText(value) : value.toString());
		else if (value instanceof byte[])
			string(out, "(" + ((byte[]) value).length + " bytes)");
		else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(first ? "" : ",");
				string(out, String.valueOf(entry.getKey()));
				out.append(':');
				write(out, entry.getValue(), depth + 1);
				first = false;
			}
			out.append('}');
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : toArray(value);
			out.append('[');
			for (int i = 0; i < items.length; i++) {
				out.append(i > 0 ? "," : "");
				write(out, items[i], depth + 1);
			}
			out.append(']');
		} else if (value instanceof GenericBeanAttributes) {
			java.util.Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
			for (String name : ((GenericBeanAttributes) value).getAttributeNames())
				map.put(name, ((GenericBeanAttributes) value).getAttribute(name));
			write(out, map, depth);
		} else if (depth > MAX_DEPTH)
			string(out, value.toString());
		else
			bean(out, value, depth);
	}

	private static void bean(StringBuilder out, Object bean, int depth) {
		out.append('{');
		boolean first = true;
		for (Method method : bean.getClass().getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
					|| !(name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)
					|| name.startsWith("getAttribute") || name.equals("getHibernateLazyInitializer") || name.equals("getExtraAttribute"))
				continue;
			Class<?> type = method.getReturnType();
			if (Collection.class.isAssignableFrom(type) && depth > 0)
				continue;
			Object value;
			try {
				value = method.invoke(bean);
			} catch (Exception e) {
				continue;
			}
			String property = name.startsWith("is") ? name.substring(2) : name.substring(3);
			out.append(first ? "" : ",");
			string(out, Character.toLowerCase(property.charAt(0)) + property.substring(1));
			out.append(':');
			write(out, value, depth + 1);
			first = false;
		}
		out.append('}');
	}

	private static Object[] toArray(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++)
			items[i] = Array.get(array, i);
		return items;
	}

	private static void string(StringBuilder out, String text) {
		out.append('"');
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		out.append('"');
	}
}
