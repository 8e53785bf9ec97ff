/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the signed-in user's profiles, read from the user's attributes (cd_curso and
 * cd_aluno, cd_funcionario, cd_docente, cd_lectivo and cd_candidato, instituicoes).
 */
package pt.bratevex.siges.users.preferences;

import java.io.Serializable;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * Which profiles the user has (student, candidate, teacher, employee) and their codes.
 */
public class NetpaPreferences implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String codeCurso;

	private final String codeAluno;

	private final String codeFuncionario;

	private final String codeDocente;

	private final String codeLectivo;

	private final String codeCandidato;

	private final String instituicoesFuncionario;

	public NetpaPreferences(IDIFUser user) {
		this.codeCurso = attribute(user, "cd_curso");
		this.codeAluno = attribute(user, "cd_aluno");
		this.codeFuncionario = attribute(user, "cd_funcionario");
		this.codeDocente = attribute(user, "cd_docente");
		this.codeLectivo = attribute(user, "cd_lectivo");
		this.codeCandidato = attribute(user, "cd_candidato");
		this.instituicoesFuncionario = attribute(user, "instituicoes");
	}

	private static String attribute(IDIFUser user, String name) {
		Object value = user.getAttribute(name);
		return value == null || value.toString().trim().length() == 0 ? null : value.toString().trim();
	}

	public String getCodeAluno() {
		return codeAluno;
	}

	public String getCodeCandidato() {
		return codeCandidato;
	}

	public String getCodeCurso() {
		return codeCurso;
	}

	public String getCodeDocente() {
		return codeDocente;
	}

	/** The employee's code, or null when the user is no employee. */
	public String getCodeFuncionario() {
		return codeFuncionario;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	/** The employee's institutions, comma separated, or null. */
	public String getInstituicoesFuncionario() {
		return instituicoesFuncionario;
	}

	public Boolean isAluno() {
		return codeCurso != null && codeAluno != null;
	}

	public Boolean isCandidato() {
		return codeLectivo != null && codeCandidato != null;
	}

	public Boolean isDocente() {
		return codeDocente != null;
	}

	public Boolean isFuncionario() {
		return codeFuncionario != null;
	}
}
