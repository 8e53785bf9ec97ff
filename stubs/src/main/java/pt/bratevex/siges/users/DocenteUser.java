/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the signed-in user as a teacher (an employee who
 * teaches, code cd_docente).
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.users.preferences.NetpaPreferences;

/**
 * The teacher the user is.
 */
public class DocenteUser {

	private final IDIFContext context;

	public DocenteUser(IDIFContext context) {
		this.context = context;
	}

	public Long getCodeFuncionario() {
		NetpaPreferences preferences = Users.preferences(context);
		return preferences == null ? null : Users.toLong(preferences.getCodeDocente());
	}

	/** The teacher's employee record, or null when the user is no teacher. */
	public Funcionarios getDocente() {
		NetpaPreferences preferences = Users.preferences(context);
		return preferences == null ? null : Users.funcionario(preferences.getCodeDocente());
	}
}
