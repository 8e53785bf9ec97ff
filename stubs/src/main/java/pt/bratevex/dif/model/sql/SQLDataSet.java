/*
 * Stand-in for the DIF framework (host program, not available): a data set over an SQL statement.
 */
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.InMemoryQuery;
import pt.bratevex.dif.model.dataset.Query;

/**
 * The rows of an SQL statement, run over the session's connection (Oracle outer joins rewritten to
 * ANSI ones, OracleJoins); SQL filters of a query wrap the statement as "this_".
 */
public class SQLDataSet implements IDataSet<GenericBeanAttributes> {

	private final Session session;

	private final String sql;

	private List<String> attributesDefinition;

	public SQLDataSet(Session session, String sql, SQLDialect dialect) {
		this.session = session;
		this.sql = sql;
	}

	@Override
	public void delete(String id) throws DataSetException {
		throw new DataSetException("An SQL data set is read-only");
	}

	@Override
	public List<GenericBeanAttributes> execute(Query<GenericBeanAttributes> query) throws DataSetException {
		StringBuilder statement = new StringBuilder(sql);
		Query<GenericBeanAttributes> rest = new Query<GenericBeanAttributes>(this);
		List<String> restrictions = new ArrayList<String>();
		for (Object condition : query.getFilters().getConditions())
			if (condition instanceof Filter && ((Filter) condition).getType() == FilterType.SQL)
				restrictions.add(((Filter) condition).getValue());
			else if (condition instanceof Filter)
				rest.addFilter((Filter) condition);
			else
				rest.getFilters().getConditions().add(condition);
		if (!restrictions.isEmpty())
			statement = new StringBuilder("select * from (").append(sql).append(") this_ where ").append(String.join(" and ", restrictions));
		for (pt.bratevex.dif.model.dataset.Sort sort : query.getSorts())
			rest.addSort(sort);
		return InMemoryQuery.run(rows(statement.toString()), rest);
	}

	@Override
	public GenericBeanAttributes get(Object id) throws DataSetException {
		return null;
	}

	public List<String> getAttributesDefinition() throws DataSetException {
		if (attributesDefinition == null)
			rows(sql);
		return attributesDefinition;
	}

	@Override
	public String getIDFieldName() {
		return null;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public GenericBeanAttributes insert(GenericBeanAttributes record) throws DataSetException {
		throw new DataSetException("An SQL data set is read-only");
	}

	@Override
	public Query<GenericBeanAttributes> query() {
		return new Query<GenericBeanAttributes>(this);
	}

	@Override
	public GenericBeanAttributes refresh(GenericBeanAttributes record) {
		return record;
	}

	@SuppressWarnings("deprecation")
	private List<GenericBeanAttributes> rows(String statementText) throws DataSetException {
		List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
		if (session.getTransaction().isActive())
			session.flush();
		Connection connection = session.connection();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(OracleJoins.toAnsi(statementText))) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= metaData.getColumnCount(); i++)
				names.add(metaData.getColumnLabel(i));
			attributesDefinition = names;
			while (resultSet.next()) {
				GenericBeanAttributes row = new GenericBeanAttributes();
				for (int i = 1; i <= names.size(); i++)
					row.setAttribute(names.get(i - 1), value(resultSet.getObject(i)));
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new DataSetException(e.getMessage(), e);
		}
		return rows;
	}

	private static Object value(Object value) throws SQLException {
		if (value instanceof java.sql.Clob)
			return ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length());
		if (value instanceof Long || value instanceof Integer || value instanceof Short)
			return new java.math.BigDecimal(value.toString());
		return value;
	}

	@Override
	public GenericBeanAttributes update(GenericBeanAttributes record) throws DataSetException {
		throw new DataSetException("An SQL data set is read-only");
	}
}
