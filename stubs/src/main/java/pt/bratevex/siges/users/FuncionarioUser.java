/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the signed-in user as an employee.
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.users.preferences.NetpaPreferences;

/**
 * The employee the user is.
 */
public class FuncionarioUser {

	private final IDIFContext context;

	public FuncionarioUser(IDIFContext context) {
		this.context = context;
	}

	public Long getCodeFuncionario() {
		NetpaPreferences preferences = Users.preferences(context);
		return preferences == null ? null : Users.toLong(preferences.getCodeFuncionario());
	}

	/** The employee, or null when the user is no employee. */
	public Funcionarios getFuncionario() {
		NetpaPreferences preferences = Users.preferences(context);
		return preferences == null ? null : Users.funcionario(preferences.getCodeFuncionario());
	}

	public Individuo getIndividuo() {
		Funcionarios funcionario = getFuncionario();
		return funcionario == null ? null : funcionario.getIndividuo();
	}
}
