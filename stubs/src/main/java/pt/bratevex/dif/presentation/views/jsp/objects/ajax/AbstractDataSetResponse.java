/*
 * Stand-in for the DIF framework (host program, not available): what grids and combo boxes over a
 * data set share.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Filters, joins, SQL expression fields and calculated fields over a data set's query.
 */
public abstract class AbstractDataSetResponse<T> implements IJSONResponse {

	protected final IDataSet<T> dataSet;

	private Query<T> query;

	protected final Map<String, AbstractCalcField> calculatedFields = new LinkedHashMap<String, AbstractCalcField>();

	protected AbstractDataSetResponse(IDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	public void addCalculatedField(String id, AbstractCalcField field) {
		calculatedFields.put(id, field);
	}

	public void addCalculatedField(String id, AbstractCalcField field, boolean exportable) {
		addCalculatedField(id, field);
	}

	public void addFilter(Filter filter) {
		getQuery().addFilter(filter);
	}

	public FilterSet<T> addFilterSet(ConditionOperator operator) {
		return getQuery().filterSet(operator);
	}

	public void addJoin(Object relation, JoinType joinType) {
		getQuery().addJoin(relation, joinType);
	}

	public void addSQLExpressionField(String name, String sql, Type type) {
		getQuery().addSQLExpressionField(name, sql, type);
	}

	/** The id of a record: its data set's id attribute. */
	protected Object id(T record) {
		String idField = dataSet.getIDFieldName();
		return idField == null ? null : BeanAttributes.read(record, idField);
	}

	public IDataSet<T> getDataSet() {
		return dataSet;
	}

	protected Query<T> getQuery() {
		if (query == null)
			query = dataSet.query();
		return query;
	}

	@Override
	public Long getRawDataCount(IDIFContext context) {
		try {
			return getQuery().count();
		} catch (DataSetException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The records' values of calculated fields, prepared once for the page. */
	protected List<Map<String, String>> calculatedValues(List<T> records) throws Exception {
		List<pt.bratevex.utils.common.IBeanAttributes> beans = new ArrayList<pt.bratevex.utils.common.IBeanAttributes>();
		for (T record : records)
			if (record instanceof pt.bratevex.utils.common.IBeanAttributes)
				beans.add((pt.bratevex.utils.common.IBeanAttributes) record);
		for (AbstractCalcField field : calculatedFields.values())
			field.prepareData(beans);
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		for (T record : records) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Map.Entry<String, AbstractCalcField> field : calculatedFields.entrySet())
				row.put(field.getKey(), field.getValue().getValue(record, field.getKey()));
			values.add(row);
		}
		return values;
	}

	/** Uses a query prepared elsewhere; the filters added here still apply. */
	public void setQuery(Query<T> query) {
		if (this.query != null) {
			query.getFilters().getConditions().addAll(this.query.getFilters().getConditions());
			query.getJoins().putAll(this.query.getJoins());
		}
		this.query = query;
	}
}
