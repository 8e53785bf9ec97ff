/*
 * Stand-in for outside code (the SIGES student-records model, not available): ISIGESInstance, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model;

import org.hibernate.Session;

/**
 * The student-records model over one database: its areas and the Hibernate session they share.
 */
public interface ISIGESInstance extends ISIGESDirectory {

	/** The session of the current thread, which every data set of the instance uses. */
	Session getSession();
}
