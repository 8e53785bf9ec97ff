package pt.bratevex.siges.entities.documentos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * A test class whose tests share one start of the program over the base test data, followed by
 * the data files its {@link Data} names.
 */
public abstract class HostTest {

	/**
	 * More data files (test resources), loaded after data/base.sql.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Data {
		String[] value();
	}

	/**
	 * Static so that the static helpers and every test of the class reach the running host.
	 */
	protected static TestHost host;

	/**
	 * There is one host per test class. It starts before the first test and stops after the last
	 * one, even when a test fails.
	 */
	@ClassRule
	public static final TestRule HOST = (statement, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			Data data = description.getTestClass().getAnnotation(Data.class);
			String[] resources = data == null ? new String[0] : data.value();
			String[] all = new String[resources.length + 1];
			// data/base.sql always loads first, so the class's files may rely on its rows. For
			// example, @Data({"x.sql"}) loads base.sql and then x.sql.
			all[0] = "data/base.sql";
			System.arraycopy(resources, 0, all, 1, resources.length);
			host = TestHost.start("data/users.properties", all);
			try {
				statement.evaluate();
			} finally {
				host.close();
			}
		}
	};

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

	/** The last mail the program wrote to the outbox ("To: ...", "Subject: ...", the body), or "". */
	protected static String lastMail() throws Exception {
		java.io.File outbox = new java.io.File(host.getDataFolder(), "outbox.txt");
		// Mails are separated by a "----" line. With no outbox file the answer is "".
		String[] mails = outbox.exists() ? new String(java.nio.file.Files.readAllBytes(outbox.toPath()), "UTF-8").split("\n----\n") : new String[] { "" };
		return mails[mails.length - 1];
	}

	/** A single value of the database. */
	protected static Object sql(String query) throws Exception {
		// This uses the database URL that the last started host set, so it queries that host's
		// database.
		try (java.sql.Connection connection = java.sql.DriverManager.getConnection(System.getProperty("documentosnet.db.url"), "sa", "");
				java.sql.ResultSet result = connection.createStatement().executeQuery(query)) {
			// Only the first column of the first row is returned, or null when there is no row.
			return result.next() ? result.getObject(1) : null;
		}
	}
}
