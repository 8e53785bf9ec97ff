/*
 * Stand-in for the DIF framework (host program, not available): runs queries over records held in
 * memory.
 */
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * Filters and sorts records in memory, with SQL's treatment of nulls (a null matches no
 * comparison).
 */
public final class InMemoryQuery {

	private InMemoryQuery() {
	}

	public static <T> List<T> run(List<T> records, Query<T> query) throws DataSetException {
		List<T> result = new ArrayList<T>();
		for (T record : records)
			if (matches(record, query.getFilters()))
				result.add(record);
		sort(result, query.getSorts());
		return result;
	}

	public static <T> void sort(List<T> records, List<Sort> sorts) {
		Comparator<T> comparator = null;
		for (final Sort sort : sorts) {
			Comparator<T> next = new Comparator<T>() {
				@Override
				public int compare(T a, T b) {
					Object x = BeanAttributes.read(a, sort.getAttribute());
					Object y = BeanAttributes.read(b, sort.getAttribute());
					int result = x == null ? (y == null ? 0 : 1) : y == null ? -1 : compareValues(x, y);
					return sort.getMode() == SortMode.DESCENDING ? -result : result;
				}
			};
			comparator = comparator == null ? next : comparator.thenComparing(next);
		}
		if (comparator != null)
			records.sort(comparator);
	}

	static boolean matches(Object record, FilterSet<?> set) throws DataSetException {
		boolean and = set.getOperator() == ConditionOperator.AND;
		for (Object condition : set.getConditions()) {
			boolean result = condition instanceof FilterSet ? matches(record, (FilterSet<?>) condition) : matches(record, (Filter) condition);
			if (and && !result)
				return false;
			if (!and && result)
				return true;
		}
		return and || set.getConditions().isEmpty();
	}

	static boolean matches(Object record, Filter filter) throws DataSetException {
		if (filter.getType() == FilterType.SQL)
			throw new DataSetException("SQL filters need a database data set: " + filter.getValue());
		Object value = BeanAttributes.read(record, filter.getAttribute());
		switch (filter.getType()) {
		case IS_NULL:
			return value == null || "".equals(value);
		case IS_NOT_NULL:
			return value != null && !"".equals(value);
		default:
			if (value == null)
				return false;
		}
		switch (filter.getType()) {
		case EQUALS:
			return compareText(value, filter.getValue()) == 0;
		case NOT_EQUALS:
			return compareText(value, filter.getValue()) != 0;
		case LIKE:
			String pattern = ("%" + filter.getValue().toLowerCase() + "%").replaceAll("[^%_]+", "\\\\Q$0\\\\E").replace("%", ".*").replace("_", ".");
			return Pattern.compile(pattern, Pattern.DOTALL).matcher(BeanAttributes.toText(value).toLowerCase()).matches();
		case IN:
			for (String item : filter.getValue().split(","))
				if (item.trim().length() > 0 && compareText(value, item.trim()) == 0)
					return true;
			return false;
		case BETWEEN:
			return compareText(value, filter.getValue()) >= 0 && compareText(value, filter.getSecondValue()) <= 0;
		default:
			throw new DataSetException("Unknown filter " + filter.getType());
		}
	}

	/** Compares a value with text converted to the value's type (dates by day). */
	static int compareText(Object value, String text) {
		if (value instanceof Number)
			return new BigDecimal(value.toString()).compareTo(new BigDecimal(text.trim()));
		if (value instanceof Date)
			return BeanAttributes.toText(value).substring(0, 10).equals(BeanAttributes.toText(BeanAttributes.toDate(text.trim())).substring(0, 10)) ? 0
					: ((Date) value).compareTo(BeanAttributes.toDate(text.trim()));
		return BeanAttributes.toText(value).compareTo(text);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareValues(Object x, Object y) {
		if (x instanceof Number && y instanceof Number)
			return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
		if (x instanceof String && y instanceof String)
			return ((String) x).compareToIgnoreCase((String) y);
		if (x instanceof Comparable && x.getClass().isInstance(y))
			return ((Comparable) x).compareTo(y);
		return BeanAttributes.toText(x).compareTo(BeanAttributes.toText(y));
	}
}
