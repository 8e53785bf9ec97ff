/*
 * Stand-in for outside code (pt.bratevex.utils, not available): number helpers, with only the
 * members the module calls.
 */
package pt.bratevex.utils.common;

/**
 * Number helpers.
 */
public final class NumericUtils {

	private NumericUtils() {
	}

	public static Long toLong(Object value) {
		if (value == null)
			return null;
		if (value instanceof Number)
			return ((Number) value).longValue();
		return Long.valueOf(value.toString().trim());
	}
}
