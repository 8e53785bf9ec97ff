/*
 * Stand-in for the DIF framework (host program, not available): a data set over a list in memory.
 */
package pt.bratevex.dif.model.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.beans.BeanAttributes;

/**
 * Records kept in a list, identified by one attribute.
 */
public class ListDataSet<T> implements IDataSet<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String idFieldName;

	private List<T> data;

	private List<String> attributesDefinition;

	public ListDataSet(Class<T> recordClass, String idFieldName) {
		this(recordClass, idFieldName, new ArrayList<T>());
	}

	public ListDataSet(Class<T> recordClass, String idFieldName, List<T> data) {
		this.idFieldName = idFieldName;
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public ListDataSet(Class<T> recordClass, String idFieldName, List<T> data, List<String> attributesDefinition) {
		this(recordClass, idFieldName, data);
		this.attributesDefinition = attributesDefinition;
	}

	@Override
	public void delete(String id) throws DataSetException {
		data.remove(get(id));
	}

	@Override
	public List<T> execute(Query<T> query) throws DataSetException {
		return InMemoryQuery.run(data, query);
	}

	@Override
	public T get(Object id) throws DataSetException {
		for (T record : data) {
			Object value = BeanAttributes.read(record, idFieldName);
			if (value != null && id != null && InMemoryQuery.compareText(value, id.toString()) == 0)
				return record;
		}
		return null;
	}

	public List<String> getAttributesDefinition() {
		return attributesDefinition;
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public String getIDFieldName() {
		return idFieldName;
	}

	@Override
	public Session getSession() {
		return null;
	}

	@Override
	public T insert(T record) {
		data.add(record);
		return record;
	}

	@Override
	public Query<T> query() {
		return new Query<T>(this);
	}

	@Override
	public T refresh(T record) {
		return record;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int size() {
		return data.size();
	}

	@Override
	public T update(T record) {
		return record;
	}
}
