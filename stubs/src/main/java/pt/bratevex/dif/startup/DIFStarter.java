/*
 * Stand-in for the DIF framework (host program, not available): the start. It opens the
 * database, binds the IoC registry, registers and starts the application, and serves HTTP on
 * 127.0.0.1.
 */
package pt.bratevex.dif.startup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import pt.bratevex.dif.controller.impl.AlertsServlet;
import pt.bratevex.dif.controller.impl.DIFDispatcher;
import pt.bratevex.dif.controller.impl.DIFServlet;
import pt.bratevex.dif.controller.impl.LoginServlet;
import pt.bratevex.dif.controller.impl.PushServlet;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.impl.IdentityManagerImpl;
import pt.bratevex.dif.dem.annotations.security.Group;
import pt.bratevex.dif.dem.annotations.security.Groups;
import pt.bratevex.dif.dem.annotations.siges.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.DEMManagerImpl;
import pt.bratevex.dif.dem.managers.impl.MessageManagerImpl;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.documents.repository.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.documents.repository.RepositoryDocument;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.ioc.ILicenseValidator;
import pt.bratevex.dif.ioc.LicenseValidatorImpl;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.AbstractPushNotificationHandler;
import pt.bratevex.dif.rules.FlowManager;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.RulesManager;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.siges.model.SIGESInstanceImpl;
import pt.bratevex.utils.config.ConfigurationsImpl;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBindingID;

/**
 * Starts the host (settings: see {@link Settings}).
 */
public final class DIFStarter {

	/** The packages the host loads the application from. */
	public static final String[] APPLICATION_PACKAGES = { "pt.bratevex.siges.entities.documentos", "pt.bratevex.siges.ioc" };

	private static final String SCHEMA = "documentosnet-schema.sql";

	private DIFStarter() {
	}

	public static void main(String[] args) throws Exception {
		Server server = start();
		DIFLogger.getLogger().info("DOCUMENTOSnet serves " + server.getURI());
		server.join();
	}

	/** Opens the database and the registry, starts the application and serves HTTP. */
	public static Server start() throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String packageName : APPLICATION_PACKAGES)
			classes.addAll(ClassScanner.scan(packageName));
		openDatabase();
		DEMManagerImpl dem = new DEMManagerImpl(classes);
		DIFIoCRegistry.initialize(hostModules(dem, classes), applicationModules(classes));
		startApplications(dem);
		return serve(new DIFDispatcher(dem));
	}

	/** Opens the database; an empty one gets the schema and, when a setting names them, the data files. */
	static void openDatabase() throws Exception {
		String url = Settings.databaseURL();
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			boolean empty;
			try (ResultSet tables = connection.createStatement()
					.executeQuery("select count(*) from information_schema.tables where upper(table_name) = 'REQUISICAO_DOCUMENTOS'")) {
				tables.next();
				empty = tables.getInt(1) == 0;
			}
			if (empty) {
				runScript(connection, DIFStarter.class.getClassLoader().getResourceAsStream(SCHEMA), SCHEMA);
				if (Settings.dataFile() != null)
					for (String file : Settings.dataFile().split(","))
						runScript(connection, new FileInputStream(file.trim()), file.trim());
			}
		}
		List<Class<?>> entities = new ArrayList<Class<?>>();
		for (Class<?> type : ClassScanner.scan("pt.bratevex.siges.model.data"))
			if (type.isAnnotationPresent(Entity.class))
				entities.add(type);
		entities.add(RepositoryDocument.class);
		HibernateUtil.buildSessionFactory(url, entities);
	}

	/** Runs the statements of a script, each ending with ";" at the end of a line; "--" lines are comments. */
	static void runScript(Connection connection, InputStream script, String name) throws IOException, SQLException {
		if (script == null)
			throw new IOException("No script " + name);
		StringBuilder statement = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8)); Statement sql = connection.createStatement()) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().startsWith("--") || line.trim().length() == 0 && statement.length() == 0)
					continue;
				statement.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					String text = statement.toString().trim();
					sql.execute(text.substring(0, text.length() - 1));
					statement.setLength(0);
				}
			}
		}
	}

	private static List<Module> hostModules(final DEMManagerImpl dem, final List<Class<?>> classes) {
		List<Module> modules = new ArrayList<Module>();
		modules.add(new AbstractModule() {
			@Override
			protected void configure() {
				bind(IDEMManager.class).toInstance(dem);
				bind(IIdentityManager.class).toInstance(new IdentityManagerImpl());
				bind(IMessageManager.class).to(MessageManagerImpl.class).in(Singleton.class);
				bind(IRegistrationManager.class).to(RegistrationManagerImpl.class).in(Singleton.class);
				bind(ILicenseValidator.class).annotatedWith(Names.named("documentosnet")).to(LicenseValidatorImpl.class).in(Singleton.class);
				bind(ISIGESInstanceInitializer.class).toInstance(context -> new SIGESInstanceImpl(null));
				bind(IDocumentRepositoryManager.class).to(DocumentRepositoryManagerImpl.class).in(Singleton.class);
				bind(IConfigurations.class).to(ConfigurationsImpl.class).in(Singleton.class);
				bind(RulesManager.class).in(Singleton.class);
				bind(IRulesManager.class).to(RulesManager.class);
				bind(IFlowManager.class).to(FlowManager.class).in(Singleton.class);
				// the push notification handlers of the applications, by the id they carry
				for (Class<?> type : classes)
					if (AbstractPushNotificationHandler.class.isAssignableFrom(type) && type.isAnnotationPresent(IoCBindingID.class))
						bind(AbstractPushNotificationHandler.class).annotatedWith(Names.named(type.getAnnotation(IoCBindingID.class).value()))
								.to(type.asSubclass(AbstractPushNotificationHandler.class)).in(Singleton.class);
			}
		});
		return modules;
	}

	private static List<IIoCModule> applicationModules(List<Class<?>> classes) throws ReflectiveOperationException {
		List<IIoCModule> modules = new ArrayList<IIoCModule>();
		for (Class<?> type : classes)
			if (IIoCModule.class.isAssignableFrom(type) && !type.isInterface())
				modules.add((IIoCModule) type.getDeclaredConstructor().newInstance());
		return modules;
	}

	/** Creates the groups the applications declare (when missing), then runs each application's @Init. */
	private static void startApplications(DEMManagerImpl dem) throws Exception {
		IIdentityManager identity = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
		for (IApplication application : dem.getApplications()) {
			Groups groups = application.getApplicationClass().getAnnotation(Groups.class);
			if (groups != null)
				for (Group group : groups.value())
					if (identity.getGroup(group.groupName()) == null)
						identity.addGroup(new IdentityManagerImpl.Group(group.groupName(), group.fullName(),
								group.groupParent().length() == 0 ? null : group.groupParent()));
			Object instance = application.getApplicationClass().getDeclaredConstructor().newInstance();
			boolean done = false;
			try {
				for (Method method : application.getApplicationClass().getMethods())
					if (method.isAnnotationPresent(Init.class))
						method.invoke(instance);
				done = true;
			} finally {
				HibernateUtil.closeSession(done);
			}
		}
	}

	private static Server serve(DIFDispatcher dispatcher) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(Settings.port());
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		context.addServlet(new ServletHolder(new AlertsServlet()), "/alerts");
		context.addServlet(new ServletHolder(new PushServlet()), "/push");
		for (String kind : new String[] { "page", "ajax", "doc" }) {
			ServletHolder holder = new ServletHolder(new DIFServlet(dispatcher, kind));
			holder.getRegistration().setMultipartConfig(new javax.servlet.MultipartConfigElement(System.getProperty("java.io.tmpdir")));
			context.addServlet(holder, "/" + kind);
		}
		server.setHandler(context);
		server.start();
		return server;
	}
}
