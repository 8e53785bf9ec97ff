/*
 * Boots the program inside the test JVM. start sets the system properties the program reads (data
 * folder, database URL, port 0, users file and one concatenated data file) and then calls
 * DIFStarter.start, keeping the Jetty server it returns. client builds a Client bound to the port
 * that server actually took. Each Client has its own cookie manager, so a login persists across
 * that client's requests and stays separate from other clients. close stops the server, but the
 * properties stay set until the next start overwrites them.
 */
package pt.bratevex.siges.entities.documentos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ajax.JSON;

import pt.bratevex.dif.startup.DIFStarter;

/**
 * The program started as the README starts it, over a fresh in-memory database, a users file and
 * a data file of the test resources; clients talk to it over HTTP.
 */
public class TestHost implements AutoCloseable {

	/**
	 * Gives each fresh start its own in-memory database name: test1, test2 and so on.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	private final Server server;

	private final File dataFolder;

	private TestHost(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	/** Starts over a new database filled by the data resources, in order. */
	public static TestHost start(String usersResource, String... dataResources) throws Exception {
		// Each fresh start also gets its own temporary data folder.
		return start(usersResource, dataResources, Files.createTempDirectory("documentosnet").toFile(),
				"jdbc:h2:mem:test" + DATABASES.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
	}

	/** Starts over the data folder and database given (a restart). */
	public static TestHost start(String usersResource, String[] dataResources, File dataFolder, String databaseURL) throws Exception {
		// These properties are global to the JVM, so only one host can be configured at a time,
		// and they must be set before DIFStarter.start reads them.
		System.setProperty("documentosnet.data.dir", dataFolder.getPath());
		System.setProperty("documentosnet.db.url", databaseURL);
		// Port 0 lets the server bind any free port; client reads the chosen port back from the
		// connector.
		System.setProperty("documentosnet.port", "0");
		System.setProperty("documentosnet.users.file", copy(usersResource, dataFolder, "users.properties").getPath());
		File data = new File(dataFolder, "data.sql");
		// The file is deleted first because the resources are appended. Without this, a restart
		// over the same folder would add to the previous concatenation.
		Files.deleteIfExists(data.toPath());
		// Resources are concatenated in the order given, for example data/base.sql followed by a
		// class's own data files. A missing resource gives a null stream, and reading it then
		// throws.
		for (String resource : dataResources)
			try (InputStream in = TestHost.class.getResourceAsStream("/" + resource)) {
				Files.write(data.toPath(), in.readAllBytes(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			}
		// With no resources the property is cleared, so a data file set by an earlier start in the
		// same JVM is not loaded again.
		if (dataResources.length == 0)
			System.clearProperty("documentosnet.data.file");
		else
			System.setProperty("documentosnet.data.file", data.getPath());
		return new TestHost(DIFStarter.start(), dataFolder);
	}

	private static File copy(String resource, File folder, String name) throws IOException {
		File file = new File(folder, name);
		try (InputStream in = TestHost.class.getResourceAsStream("/" + resource)) {
			// REPLACE_EXISTING lets a restart over the same folder copy the users file again.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** A new browser: its own session. */
	public Client client() {
		// The first connector's local port is the one the server chose for port 0.
		return new Client("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
	}

	/**
	 * A browser session over HTTP; answers are parsed JSON.
	 */
	public static class Client {

		private final String base;

		/**
		 * Cookies are kept per client, which is what ties later requests to the session that login
		 * opened.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		Client(String base) {
			this.base = base;
		}

		private static String query(String... parameters) {
			StringBuilder query = new StringBuilder();
			// Parameters are read as name/value pairs, and an odd trailing name is ignored. Only
			// values are URL-encoded. For ("a","1","b","x y") the result is "&a=1&b=x+y", which
			// starts with "&" because it is appended to a query that already exists.
			for (int i = 0; i + 1 < parameters.length; i += 2)
				query.append('&').append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
			return query.toString();
		}

		/** A stage event through "ajax" with the HTTP method and JSON body given. */
		public Map<String, Object> rest(String method, String stage, String event, String body, String... parameters) throws Exception {
			// The path becomes, for example, "ajax?stage=X&_event=y&a=1", with the stage and event
			// inserted unencoded.
			return json(send(method, "ajax?stage=" + stage + "&_event=" + event + query(parameters), body));
		}

		public Map<String, Object> ajax(String stage, String event, String... parameters) throws Exception {
			return rest("GET", stage, event, null, parameters);
		}

		/** The bytes of a document event. */
		public HttpResponse<byte[]> doc(String stage, String event, String... parameters) throws Exception {
			return http.send(HttpRequest.newBuilder(URI.create(base + "doc?stage=" + stage + "&_event=" + event + query(parameters))).build(),
					HttpResponse.BodyHandlers.ofByteArray());
		}

		public HttpResponse<byte[]> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		@SuppressWarnings("unchecked")
		private static Map<String, Object> json(HttpResponse<String> response) {
			// Jetty's JSON parser returns a Map for an object and an Object[] for an array, which
			// is what the grid helpers cast to.
			return (Map<String, Object>) JSON.parse(response.body());
		}

		public Map<String, Object> login(String user) throws Exception {
			// The user name is placed in the URL without encoding.
			return json(send("GET", "login?user=" + user, null));
		}

		/** A stage's page; "_formsubmitted" names a submitted form. */
		public Map<String, Object> page(String stage, String... parameters) throws Exception {
			return json(send("GET", "page?stage=" + stage + query(parameters), null));
		}

		/** A multipart POST of a stage's page (or of the path given, like "ajax?stage=X&_event=y"): the form fields given and one file part. */
		public Map<String, Object> upload(String stage, String fileField, String fileName, byte[] bytes, String... fields) throws Exception {
			// The time-based suffix makes it unlikely that the boundary appears inside the file
			// bytes.
			String boundary = "----documentosnet" + System.nanoTime();
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			for (int i = 0; i + 1 < fields.length; i += 2)
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			// The file part comes after all the text fields and is sent as
			// application/octet-stream with the name given.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(bytes);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			// A stage that contains "?" is used as the full path, so events can receive uploads
			// too.
			return json(http.send(HttpRequest.newBuilder(URI.create(base + (stage.contains("?") ? stage : "page?stage=" + stage)))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()));
		}

		private HttpResponse<String> send(String method, String path, String body) throws Exception {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
			// Any HTTP method is accepted. Without a body, no body and no JSON content type are
			// sent.
			request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
			if (body != null)
				request.header("Content-Type", "application/json");
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}
	}
}
