/*
 * Stand-in for outside code (the SIGES student-records platform, not available): a plain stand-in with no consent store; the address an
 * individual may be mailed at is their e-mail, else their institutional one.
 */
package pt.bratevex.siges.rgpd;

import pt.bratevex.siges.model.data.siges.Individuo;

/**
 * The consented e-mail address of an individual.
 */
public final class ConsentsSIGES {

	private ConsentsSIGES() {
	}

	public static String getAllowedEmailForIndividuo(Individuo individuo) {
		if (individuo == null)
			return null;
		return individuo.getEmail() != null && individuo.getEmail().trim().length() > 0 ? individuo.getEmail() : individuo.getEmailInst();
	}
}
