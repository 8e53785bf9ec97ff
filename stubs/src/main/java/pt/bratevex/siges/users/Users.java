/*
 * Stand-in for outside code (the SIGES student-records platform, not available): finds the records a signed-in user is linked to.
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;

/**
 * Lookups of students and employees by code.
 */
final class Users {

	private Users() {
	}

	static Alunos aluno(Long codeCurso, Long codeAluno) {
		try {
			return new HibernateDataSet<Alunos>(Alunos.class).query().equals("id.codeCurso", String.valueOf(codeCurso))
					.equals("id.codeAluno", String.valueOf(codeAluno)).singleValue();
		} catch (DataSetException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	static Funcionarios funcionario(String code) {
		try {
			return code == null ? null : new HibernateDataSet<Funcionarios>(Funcionarios.class).get(code);
		} catch (DataSetException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	static NetpaPreferences preferences(IDIFContext context) {
		try {
			return NetpaUserPreferences.getUserPreferences(context);
		} catch (NetpaUserPreferencesException e) {
			return null;
		}
	}

	static Long toLong(String value) {
		return value == null ? null : Long.valueOf(value);
	}
}
