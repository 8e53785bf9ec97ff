/*
 * Stand-in for outside code (pt.bratevex.utils, not available): string helpers, with only the
 * members the module calls.
 */
package pt.bratevex.utils.common;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/** The default when the value is null or empty. */
	public static String nvl(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static String stripStart(String value, String stripChars) {
		return org.apache.commons.lang.StringUtils.stripStart(value, stripChars);
	}

	public static String toLowerFirstChar(String value) {
		if (isEmpty(value))
			return value;
		return Character.toLowerCase(value.charAt(0)) + value.substring(1);
	}

	public static String toStringOrNull(Object value) {
		return value == null ? null : value.toString();
	}
}
