/*
 * Stand-in for outside code (pt.bratevex.utils, not available): collection helpers, with only the
 * members the module calls.
 */
package pt.bratevex.utils.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean hasSize(Collection<?> collection, int size) {
		return collection != null && collection.size() == size;
	}

	/** Joins the values with "," and no spaces; null or empty gives "". */
	public static String listToCommaSeparatedString(Collection<?> list) {
		List<String> values = new ArrayList<String>();
		if (list != null)
			for (Object value : list)
				values.add(String.valueOf(value));
		return listToSeparatedString(values, ",");
	}

	/** Joins one attribute of each bean with ",". */
	public static String listToCommaSeparatedString(List<? extends IBeanAttributes> beans, String attributeName) {
		List<String> values = new ArrayList<String>();
		if (beans != null)
			for (IBeanAttributes bean : beans)
				values.add(bean.getAttributeAsString(attributeName));
		return listToSeparatedString(values, ",");
	}

	public static String listToSeparatedString(List<String> list, String separator) {
		return list == null ? "" : String.join(separator, list);
	}
}
