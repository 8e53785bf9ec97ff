/*
 * Stand-in for the DIF framework (host program, not available): the JSON grid over a data set.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jetty.util.ajax.JSON;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.restfull.RESTfulExecutor;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;

/**
 * A grid of a data set's records. GET answers a page of rows ("start", "limit", "sort", "dir"),
 * each with "id", the fields (dots become underscores) and the calculated fields. POST, PUT and
 * DELETE insert, update and delete the record of the request body when the grid handles that
 * action; a response the stage set answers instead.
 */
public class JSONResponseDataSetGrid<T> extends AbstractDataSetResponse<T> {

	private final List<String> fields = new ArrayList<String>();

	private final List<Sort> defaultSorts = new ArrayList<Sort>();

	private final List<Sort> mandatorySorts = new ArrayList<Sort>();

	private boolean handlePost;

	private boolean handlePut;

	private boolean handleDelete;

	private RESTfullResponse actionResponse;

	private Map<String, String> bodyAttributes;

	public JSONResponseDataSetGrid(IDataSet<T> dataSet) {
		super(dataSet);
	}

	public JSONResponseDataSetGrid(IDataSet<T> dataSet, String[] fields) {
		super(dataSet);
		setFields(fields);
	}

	public void addDefaultSort(Sort sort) {
		defaultSorts.add(sort);
	}

	/** The grid is not exported to a spreadsheet here: export settings are not kept. */
	public void addExcelHeader(String label, String value) {
	}

	public void addField(String field) {
		if (!fields.contains(field))
			fields.add(field);
	}

	public void addField(String field, JoinType joinType) {
		addField(field);
		if (field.contains("."))
			addJoin(field.substring(0, field.lastIndexOf('.')), joinType);
	}

	public void addFields(Enum<?>[] values) {
		for (Enum<?> value : values)
			addField(value.toString());
	}

	public void addFields(String prefix, Enum<?>[] values) {
		for (Enum<?> value : values)
			addField(prefix + "." + value.toString());
	}

	public void addMandatorySort(Sort sort) {
		mandatorySorts.add(sort);
	}

	public void addNewExcelHeaderEmptyLine() {
	}

	/**
	 * The record of the request body (a JSON object) as attribute texts; the same map for the
	 * whole request. Keys "a_b" of fields "a.b" are also given as "a.b".
	 */
	public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
		if (bodyAttributes == null) {
			bodyAttributes = getJSONRequestBody(context);
			for (String field : fields)
				if (field.contains(".") && !bodyAttributes.containsKey(field) && bodyAttributes.containsKey(field.replace('.', '_')))
					bodyAttributes.put(field, bodyAttributes.get(field.replace('.', '_')));
			for (Map.Entry<String, String> entry : bodyAttributes.entrySet())
				if (!context.getRequest().getParameters().containsKey(entry.getKey()))
					context.getRequest().getParameters().put(entry.getKey(), entry.getValue());
		}
		return bodyAttributes;
	}

	/**
	 * The record of a REST request's body (a JSON object, or the first of an array, or its "data")
	 * as attribute texts; its attributes are also put into the request's parameters not given
	 * otherwise, as the host reads a REST record into the parameters.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getJSONRequestBody(IDIFContext context) {
		Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String body = context.getRequest().getBody();
		Object parsed = body == null || body.trim().length() == 0 ? null : JSON.parse(body);
		if (parsed instanceof Object[] && ((Object[]) parsed).length > 0)
			parsed = ((Object[]) parsed)[0];
		if (parsed instanceof Map && ((Map<String, Object>) parsed).get("data") instanceof Map && !((Map<String, Object>) parsed).containsKey("id"))
			parsed = ((Map<String, Object>) parsed).get("data");
		if (parsed instanceof Map)
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) parsed).entrySet())
				attributes.put(entry.getKey(), entry.getValue() == null ? null : BeanAttributes.toText(entry.getValue()));
		for (Map.Entry<String, String> entry : attributes.entrySet())
			if (!context.getRequest().getParameters().containsKey(entry.getKey()))
				context.getRequest().getParameters().put(entry.getKey(), entry.getValue());
		return attributes;
	}

	@Override
	public Query<T> getQuery() {
		return super.getQuery();
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		if (actionResponse != null)
			return answer(actionResponse);
		RESTAction action = context.getRequest().getRestAction();
		RESTfulExecutor<T> executor = getRESTfulExecutor();
		if (action == RESTAction.POST || action == RESTAction.PUT || action == RESTAction.DELETE) {
			Map<String, String> body = getBeanAttributesFromJSONRequestBody(context);
			String id = body.get("id") != null ? body.get("id")
					: context.getRequest().getParameter("id") == null ? null : context.getRequest().getParameter("id").toString();
			if (action == RESTAction.POST && handlePost)
				return answer(executor.insert(body));
			if (action == RESTAction.PUT && handlePut)
				return executor.update(id, body).toMap();
			if (action == RESTAction.DELETE && handleDelete)
				return executor.delete(id).toMap();
			return new RESTfullResponse(true, null).toMap();
		}
		return rows(context);
	}

	/** The answer of an action: a record of the grid's data set (an insert's) is given as its row. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(RESTfullResponse response) {
		Map<String, Object> answer = response.toMap();
		if (dataSet instanceof HibernateDataSet && ((HibernateDataSet<T>) dataSet).getEntityClass().isInstance(response.getData()))
			answer.put("result", row((T) response.getData(), null));
		return answer;
	}

	public RESTfulExecutor<T> getRESTfulExecutor() {
		return new RESTfulExecutor<T>(this);
	}

	/** A page of rows, sorted as the request asks (else by the default sorts). */
	private Map<String, Object> rows(IDIFContext context) throws Exception {
		Query<T> query = getQuery();
		for (Sort sort : mandatorySorts)
			query.addSort(sort);
		Object sortParameter = context.getRequest().getParameter("sort");
		if (sortParameter != null && sortParameter.toString().length() > 0) {
			String sort = sortParameter.toString();
			if (calculatedFields.containsKey(sort))
				sort = calculatedFields.get(sort).getOrderByField();
			else if (!fields.contains(sort) && fields.contains(sort.replace('_', '.')))
				sort = sort.replace('_', '.');
			Object direction = context.getRequest().getParameter("dir");
			if (sort != null && sort.length() > 0)
				query.addSort(new Sort("DESC".equalsIgnoreCase(String.valueOf(direction)) ? SortMode.DESCENDING : SortMode.ASCENDING, sort));
		} else
			for (Sort sort : defaultSorts)
				query.addSort(sort);
		List<T> records = query.asList();
		int start = integer(context.getRequest().getParameter("start"), 0);
		int limit = integer(context.getRequest().getParameter("limit"), records.size());
		List<T> page = new ArrayList<T>(records.subList(Math.min(start, records.size()), Math.min(records.size(), start + limit)));
		List<Map<String, String>> calculated = calculatedValues(page);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < page.size(); i++)
			rows.add(row(page.get(i), calculated.get(i)));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("total", records.size());
		answer.put("result", rows);
		return answer;
	}

	/** A record as a row: "id", the fields and the calculated fields. */
	public Map<String, Object> row(T record, Map<String, String> calculated) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", BeanAttributes.toText(id(record)));
		for (String field : fieldNames(record)) {
			Object value;
			try {
				value = BeanAttributes.read(record, field);
			} catch (RuntimeException e) {
				value = null;
			}
			row.put(field.replace('.', '_'), value instanceof java.util.Date ? BeanAttributes.toText(value) : value);
		}
		for (String name : getQuery().getSQLFields().keySet())
			row.put(name, BeanAttributes.read(record, name));
		if (calculated != null)
			row.putAll(calculated);
		return row;
	}

	private List<String> fieldNames(T record) {
		if (!fields.isEmpty())
			return fields;
		List<String> names = new ArrayList<String>();
		if (record instanceof GenericBeanAttributes)
			for (String name : ((GenericBeanAttributes) record).getAttributeNames())
				names.add(name);
		else if (dataSet instanceof HibernateDataSet) {
			org.hibernate.metadata.ClassMetadata metadata = dataSet.getSession().getSessionFactory()
					.getClassMetadata(((HibernateDataSet<T>) dataSet).getEntityClass());
			names.add(metadata.getIdentifierPropertyName());
			for (String property : metadata.getPropertyNames())
				if (!metadata.getPropertyType(property).isAssociationType())
					names.add(property);
		}
		return names;
	}

	private static int integer(Object value, int fallback) {
		return value == null || value.toString().trim().length() == 0 ? fallback : Integer.parseInt(value.toString().trim());
	}

	public void setActionResponse(RESTfullResponse actionResponse) {
		this.actionResponse = actionResponse;
	}

	public void setDistinctEntities(boolean distinct) {
		getQuery().setDistinctEntities(distinct);
	}

	public void setFields(String[] fields) {
		this.fields.clear();
		for (String field : fields)
			addField(field);
	}

	public void setFieldsToExcludeFromExport(List<String> fields) {
	}

	/** Which REST actions the grid performs itself: reading (always), insert, update, delete. */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, Object handler) {
		this.handlePost = post;
		this.handlePut = put;
		this.handleDelete = delete;
	}
}
