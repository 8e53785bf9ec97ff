/*
 * Stand-in for the DIF framework (host program, not available): performs a grid's REST actions
 * on its data set.
 */
package pt.bratevex.dif.presentation.restfull;

import java.lang.reflect.Method;
import java.util.Map;

import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Inserts, updates and deletes records from attribute texts: a plain attribute is converted to
 * its type; "relation.id" (or a relation attribute itself) sets the related record with that id.
 */
public class RESTfulExecutor<T> {

	private final JSONResponseDataSetGrid<T> grid;

	public RESTfulExecutor(JSONResponseDataSetGrid<T> grid) {
		this.grid = grid;
	}

	public RESTfullResponse delete(String id) {
		try {
			grid.getDataSet().delete(id);
			return new RESTfullResponse(true, null);
		} catch (Exception e) {
			return new RESTfullResponse(getErrorMessage(e, null), false, null);
		}
	}

	public String getErrorMessage(Exception exception, String language) {
		Throwable cause = exception;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause.getMessage() == null ? cause.toString() : cause.getMessage();
	}

	/** The grid's row of the record with this id, within the grid's filters. */
	public Object getRecordFromQuery(String id) throws pt.bratevex.dif.model.dataset.DataSetException {
		T record = grid.getDataSet().get(id);
		return record == null ? null : grid.row(record, null);
	}

	@SuppressWarnings("unchecked")
	public RESTfullResponse insert(Map<String, String> attributes) {
		try {
			if (!(grid.getDataSet() instanceof HibernateDataSet))
				throw new IllegalStateException("Only entity grids take inserts");
			T record = ((HibernateDataSet<T>) grid.getDataSet()).getEntityClass().getDeclaredConstructor().newInstance();
			apply(record, attributes, true);
			record = grid.getDataSet().insert(record);
			// the record itself, as the stages read it (the grid answers it as its row)
			return new RESTfullResponse(true, record);
		} catch (Exception e) {
			return new RESTfullResponse(getErrorMessage(e, null), false, null);
		}
	}

	public RESTfullResponse update(String id, Map<String, String> attributes) {
		try {
			T record = grid.getDataSet().get(id);
			if (record == null)
				return new RESTfullResponse("No record " + id, false, null);
			apply(record, attributes, false);
			record = grid.getDataSet().update(record);
			return new RESTfullResponse(true, grid.row(record, null));
		} catch (Exception e) {
			return new RESTfullResponse(getErrorMessage(e, null), false, null);
		}
	}

	private void apply(T record, Map<String, String> attributes, boolean insert) throws Exception {
		String idField = grid.getDataSet().getIDFieldName();
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			String name = attribute.getKey();
			if (name.equals("id") || name.equals(idField) && !insert)
				continue;
			if (record instanceof GenericBeanAttributes) {
				if (((GenericBeanAttributes) record).hasAttribute(name))
					((GenericBeanAttributes) record).setAttributeFromString(name, attribute.getValue());
				continue;
			}
			String relation = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
			Method setter = BeanAttributes.setter(record.getClass(), relation);
			if (setter == null)
				continue;
			Class<?> type = setter.getParameterTypes()[0];
			if (IBeanAttributes.class.isAssignableFrom(type) && HibernateUtil.getSessionFactory().getClassMetadata(type) != null) {
				String idName = HibernateUtil.getSessionFactory().getClassMetadata(type).getIdentifierPropertyName();
				if (name.contains(".") && !name.substring(name.indexOf('.') + 1).equals(idName))
					continue;
				setter.invoke(record, attribute.getValue() == null || attribute.getValue().length() == 0 ? null
						: new HibernateDataSet<Object>((Class<Object>) type).get(attribute.getValue()));
			} else if (!name.contains("."))
				BeanAttributes.writeFromString(record, name, attribute.getValue());
		}
	}
}
