/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * A query over a data set: filters (all of them must hold), joins, SQL expression fields and sorts.
 * The data set runs it.
 */
public class Query<T> {

	private final IDataSet<T> dataSet;

	private final FilterSet<T> filters = new FilterSet<T>(ConditionOperator.AND);

	private final Map<String, JoinType> joins = new LinkedHashMap<String, JoinType>();

	private final Map<String, String> sqlFields = new LinkedHashMap<String, String>();

	private final Map<String, Type> sqlFieldTypes = new LinkedHashMap<String, Type>();

	private final List<Sort> sorts = new ArrayList<Sort>();

	public Query(IDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	/** Whole records are read: the fields asked for are among them. */
	public Query<T> addField(String attribute) {
		return this;
	}

	public Query<T> addFilter(Filter filter) {
		filters.addFilter(filter);
		return this;
	}

	public Query<T> addJoin(Object relation, JoinType joinType) {
		joins.put(relation.toString(), joinType);
		return this;
	}

	public Query<T> addSort(Sort sort) {
		sorts.add(sort);
		return this;
	}

	public Query<T> addSQLExpressionField(String name, String sql, Type type) {
		sqlFields.put(name, sql);
		sqlFieldTypes.put(name, type);
		return this;
	}

	public List<T> asList() throws DataSetException {
		return dataSet.execute(this);
	}

	public long count() throws DataSetException {
		return asList().size();
	}

	public Query<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	/** Opens a group of filters joined by the operator; the group is ANDed with the others. */
	public FilterSet<T> filterSet(ConditionOperator operator) {
		return filters.filterSet(operator);
	}

	public IDataSet<T> getDataSet() {
		return dataSet;
	}

	public FilterSet<T> getFilters() {
		return filters;
	}

	public Map<String, JoinType> getJoins() {
		return joins;
	}

	public List<Sort> getSorts() {
		return sorts;
	}

	public Map<String, String> getSQLFields() {
		return sqlFields;
	}

	public Map<String, Type> getSQLFieldTypes() {
		return sqlFieldTypes;
	}

	public Query<T> in(String attribute, String values) {
		return addFilter(new Filter(attribute, FilterType.IN, values));
	}

	public Query<T> isNotNull(String attribute) {
		return addFilter(new Filter(attribute, FilterType.IS_NOT_NULL));
	}

	public Query<T> notEquals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.NOT_EQUALS, value));
	}

	/** Hands the records to the processor, a page of getFetchPageSize() records at a time. */
	public void processList(IListProcessor<T> processor) throws Exception {
		List<T> records = asList();
		int pageSize = processor.getFetchPageSize() == null || processor.getFetchPageSize() <= 0 ? records.size() : processor.getFetchPageSize();
		for (int start = 0; start < records.size(); start += pageSize)
			processor.processAllRecords(new ArrayList<T>(records.subList(start, Math.min(records.size(), start + pageSize))));
	}

	/** The records found are always distinct entities. */
	public Query<T> setDistinctEntities(boolean distinctEntities) {
		return this;
	}

	/** The single record found, or null; more than one is an error, unless sorted: then the first is the value. */
	public T singleValue() throws DataSetException {
		List<T> records = asList();
		if (records.size() > 1 && sorts.isEmpty())
			throw new DataSetException("More than one record found (" + records.size() + ")");
		return records.isEmpty() ? null : records.get(0);
	}

	public Query<T> sortBy(String attribute) {
		return sortBy(attribute, SortMode.ASCENDING);
	}

	public Query<T> sortBy(String attribute, SortMode mode) {
		return addSort(new Sort(mode, attribute));
	}
}
