/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.managers.impl.model;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

/**
 * The session the document repository works in: the thread's database session.
 */
public final class DIFRepositoryFactory {

	private DIFRepositoryFactory() {
	}

	public static Session getSession() {
		return HibernateUtil.getSession();
	}

	public static void openTransaction() {
		getSession();
	}
}
