/*
 * Stand-in for outside code (the SIGES student-records platform, not available): finds the records a signed-in user is linked to.
 */
package pt.bratevex.siges.users;

import org.hibernate.Hibernate;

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
			Alunos aluno = new HibernateDataSet<Alunos>(Alunos.class).query().equals("id.codeCurso", String.valueOf(codeCurso))
					.equals("id.codeAluno", String.valueOf(codeAluno)).singleValue();
			// Loaded now: carts keep the student in the HTTP session and read these in later requests
			if (aluno != null) {
				Hibernate.initialize(aluno.getIndividuo());
				Hibernate.initialize(aluno.getCursos());
				Hibernate.initialize(aluno.getCursos().getTableInstituic());
			}
			return aluno;
		} catch (DataSetException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	static Funcionarios funcionario(String code) {
		try {
			Funcionarios funcionario = code == null ? null : new HibernateDataSet<Funcionarios>(Funcionarios.class).get(code);
			// Loaded now, as for a student: the petition cart keeps the teacher in the HTTP session
			if (funcionario != null)
				Hibernate.initialize(funcionario.getIndividuo());
			return funcionario;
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
