/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the signed-in user as a student.
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.users.preferences.NetpaPreferences;

/**
 * The student the user is (or acts as).
 */
public class AlunoUser {

	private final IDIFContext context;

	private Alunos aluno;

	public AlunoUser(IDIFContext context) {
		this.context = context;
	}

	/** The student, or null when the user is no student. */
	public Alunos getAluno() {
		if (aluno == null) {
			if (SIGESImpersonate.isImpersonatedAluno(context.getSession()))
				aluno = SIGESImpersonate.getImpersonatedAluno(context.getSession());
			else {
				NetpaPreferences preferences = Users.preferences(context);
				if (preferences != null && preferences.isAluno())
					aluno = Users.aluno(Users.toLong(preferences.getCodeCurso()), Users.toLong(preferences.getCodeAluno()));
			}
		}
		return aluno;
	}
}
