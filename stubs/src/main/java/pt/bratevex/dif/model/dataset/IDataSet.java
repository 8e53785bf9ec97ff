/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

import org.hibernate.Session;

/**
 * A set of records that can be queried and changed.
 */
public interface IDataSet<T> {

	Query<T> query();

	/** The record with this id (a String or a number), or null. */
	T get(Object id) throws DataSetException;

	T insert(T record) throws DataSetException;

	T update(T record) throws DataSetException;

	void delete(String id) throws DataSetException;

	T refresh(T record) throws DataSetException;

	Session getSession();

	String getIDFieldName();

	/** Runs a query of this data set: filtered and sorted, not paged. */
	java.util.List<T> execute(Query<T> query) throws DataSetException;
}
