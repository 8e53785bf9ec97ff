/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of filters joined by one operator; groups nest.
 */
public class FilterSet<T> {

	private final ConditionOperator operator;

	private final List<Object> conditions = new ArrayList<Object>();

	public FilterSet(ConditionOperator operator) {
		this.operator = operator;
	}

	public FilterSet<T> addFilter(Filter filter) {
		conditions.add(filter);
		return this;
	}

	public FilterSet<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	/** Opens a nested group inside this one and returns it. */
	public FilterSet<T> filterSet(ConditionOperator nestedOperator) {
		FilterSet<T> nested = new FilterSet<T>(nestedOperator);
		conditions.add(nested);
		return nested;
	}

	/** The filters (Filter) and nested groups (FilterSet) of this group. */
	public List<Object> getConditions() {
		return conditions;
	}

	public ConditionOperator getOperator() {
		return operator;
	}

	public FilterSet<T> in(String attribute, String values) {
		return addFilter(new Filter(attribute, FilterType.IN, values));
	}

	public FilterSet<T> isNull(String attribute) {
		return addFilter(new Filter(attribute, FilterType.IS_NULL));
	}
}
