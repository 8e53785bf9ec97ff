/*
 * Stand-in for outside code (the SIGES student-records model, not available): AlunosId, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * The key of a student: course and student number.
 */
@Embeddable
public class AlunosId implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "cd_curso", columnDefinition = "decimal(10)")
	private Long codeCurso;

	@Column(name = "cd_aluno", columnDefinition = "decimal(10)")
	private Long codeAluno;

	public AlunosId() {
	}

	public AlunosId(Long codeCurso, Long codeAluno) {
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeAluno() {
		return codeAluno;
	}

	public void setCodeAluno(Long codeAluno) {
		this.codeAluno = codeAluno;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof AlunosId))
			return false;
		AlunosId that = (AlunosId) other;
		return same(codeCurso, that.codeCurso) && same(codeAluno, that.codeAluno);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (codeCurso == null ? 0 : codeCurso.hashCode());
		hash = 31 * hash + (codeAluno == null ? 0 : codeAluno.hashCode());
		return hash;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return codeCurso + "," + codeAluno;
	}

	/**
	 * The paths of the fields of AlunosId under a prefix ("alunos.id").
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODEALUNO() {
			return buildPath("codeAluno");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}
	}
}
