/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the signed-in user as a candidate.
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.css.Candidatos;
import pt.bratevex.siges.users.preferences.NetpaPreferences;

/**
 * The candidate the user is.
 */
public class CandidatoUser {

	private final IDIFContext context;

	public CandidatoUser(IDIFContext context) {
		this.context = context;
	}

	/** The candidate, or null when the user is no candidate. */
	public Candidatos getCandidato() {
		NetpaPreferences preferences = Users.preferences(context);
		if (preferences == null || !preferences.isCandidato())
			return null;
		try {
			return new HibernateDataSet<Candidatos>(Candidatos.class).query().equals("id.codeLectivo", preferences.getCodeLectivo())
					.equals("id.codeCandidato", preferences.getCodeCandidato()).singleValue();
		} catch (DataSetException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
