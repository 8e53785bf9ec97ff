/*
 * Stand-in for the DIF framework (host program, not available): the Hibernate session factory and
 * the session of the current thread.
 */
package pt.bratevex.dif.model.hibernate;

import java.util.Collection;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the session factory over the database and one open session per thread (a request, the
 * start, a background job); the owner of the thread closes it.
 */
public final class HibernateUtil {

	private static SessionFactory sessionFactory;

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

	private HibernateUtil() {
	}

	public static synchronized void buildSessionFactory(String url, Collection<Class<?>> entities) {
		Configuration configuration = new Configuration();
		configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		configuration.setProperty("hibernate.connection.url", url);
		configuration.setProperty("hibernate.connection.username", "sa");
		configuration.setProperty("hibernate.connection.password", "");
		configuration.setProperty("hibernate.connection.pool_size", "20");
		configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		configuration.setProperty("hibernate.cache.use_second_level_cache", "false");
		for (Class<?> entity : entities)
			configuration.addAnnotatedClass(entity);
		if (sessionFactory != null)
			sessionFactory.close();
		sessionFactory = configuration.buildSessionFactory();
	}

	/** Ends the thread's session: commits an open transaction (or rolls it back) and closes it. */
	public static void closeSession(boolean commit) {
		Session session = SESSION.get();
		SESSION.remove();
		if (session == null || !session.isOpen())
			return;
		try {
			if (session.getTransaction().isActive()) {
				if (commit)
					session.getTransaction().commit();
				else
					session.getTransaction().rollback();
			}
		} finally {
			session.close();
		}
	}

	/** The failure's root cause, whose message is the one to show. */
	public static Throwable getMessage(Exception exception, String language) {
		Throwable cause = exception;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause;
	}

	/** The thread's session, opened on first use, with a transaction begun. */
	public static Session getSession() {
		Session session = SESSION.get();
		if (session == null || !session.isOpen()) {
			session = getSessionFactory().openSession();
			SESSION.set(session);
		}
		if (!session.getTransaction().isActive())
			session.beginTransaction();
		return session;
	}

	public static SessionFactory getSessionFactory() {
		if (sessionFactory == null)
			throw new IllegalStateException("The database is not open");
		return sessionFactory;
	}
}
