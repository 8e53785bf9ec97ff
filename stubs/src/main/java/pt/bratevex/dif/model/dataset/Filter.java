/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

/**
 * A filter on an attribute path, or a raw SQL restriction (FilterType.SQL) where "this_" is the
 * root table and "{alias}" the table of the relation given.
 */
public class Filter {

	private final String attribute;

	private final FilterType type;

	private final String value;

	private final String secondValue;

	private final RelationPath relation;

	public Filter(String attribute, FilterType type) {
		this(attribute, type, null, null, null);
	}

	public Filter(String attribute, FilterType type, String value) {
		this(attribute, type, value, null, null);
	}

	public Filter(String attribute, FilterType type, String value, String secondValue) {
		this(attribute, type, value, secondValue, null);
	}

	public Filter(FilterType type, String sql) {
		this(null, type, sql, null, null);
	}

	public Filter(FilterType type, String sql, RelationPath relation) {
		this(null, type, sql, null, relation);
	}

	private Filter(String attribute, FilterType type, String value, String secondValue, RelationPath relation) {
		this.attribute = attribute;
		this.type = type;
		this.value = value;
		this.secondValue = secondValue;
		this.relation = relation;
	}

	public String getAttribute() {
		return attribute;
	}

	public RelationPath getRelation() {
		return relation;
	}

	public String getSecondValue() {
		return secondValue;
	}

	public FilterType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
