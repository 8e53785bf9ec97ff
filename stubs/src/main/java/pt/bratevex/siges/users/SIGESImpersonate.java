/*
 * Stand-in for outside code (the SIGES student-records platform, not available): a staff member acting as a student. Only a test or the host
 * sets the student acted as (session attribute SIGES_IMPERSONATED_ALUNO, an AlunosId).
 */
package pt.bratevex.siges.users;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.AlunosId;

/**
 * Whether the session acts as a student, and which.
 */
public final class SIGESImpersonate {

	public static final String SESSION_KEY = "SIGES_IMPERSONATED_ALUNO";

	private SIGESImpersonate() {
	}

	public static Alunos getImpersonatedAluno(IDIFSession session) {
		AlunosId id = session == null ? null : (AlunosId) session.getAttribute(SESSION_KEY);
		return id == null ? null : Users.aluno(id.getCodeCurso(), id.getCodeAluno());
	}

	public static boolean isImpersonatedAluno(IDIFSession session) {
		return session != null && session.getAttribute(SESSION_KEY) != null;
	}

}
