package pt.bratevex.siges.entities.documentos;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class whose tests share one start of the program over the base test data.
 */
public abstract class HostTest {

	protected static TestHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start("data/users.properties", "data/base.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.close();
	}

	/** A client signed in as the user. */
	protected static TestHost.Client as(String user) throws Exception {
		TestHost.Client client = host.client();
		client.login(user);
		return client;
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	/** The rows of a grid answer. */
	protected static Object[] rows(Map<String, Object> grid) {
		return (Object[]) grid.get("result");
	}

	/** One column of a grid's rows. */
	protected static String column(Map<String, Object> grid, String name) {
		StringBuilder values = new StringBuilder();
		for (Object row : rows(grid))
			values.append(values.length() > 0 ? "," : "").append(map(row).get(name));
		return values.toString();
	}

	/** A single value of the database. */
	protected static Object sql(String query) throws Exception {
		try (java.sql.Connection connection = java.sql.DriverManager.getConnection(System.getProperty("documentosnet.db.url"), "sa", "");
				java.sql.ResultSet result = connection.createStatement().executeQuery(query)) {
			return result.next() ? result.getObject(1) : null;
		}
	}
}
