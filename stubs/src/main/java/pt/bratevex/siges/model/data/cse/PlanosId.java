/*
 * Stand-in for outside code (the SIGES student-records model, not available): PlanosId, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * The key of a study plan: course and plan.
 */
@Embeddable
public class PlanosId implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "cd_curso", columnDefinition = "decimal(10)")
	private Long codeCurso;

	@Column(name = "cd_plano", columnDefinition = "decimal(10)")
	private Long codePlano;

	public PlanosId() {
	}

	public PlanosId(Long codeCurso, Long codePlano) {
		this.codeCurso = codeCurso;
		this.codePlano = codePlano;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodePlano() {
		return codePlano;
	}

	public void setCodePlano(Long codePlano) {
		this.codePlano = codePlano;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof PlanosId))
			return false;
		PlanosId that = (PlanosId) other;
		return same(codeCurso, that.codeCurso) && same(codePlano, that.codePlano);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (codeCurso == null ? 0 : codeCurso.hashCode());
		hash = 31 * hash + (codePlano == null ? 0 : codePlano.hashCode());
		return hash;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return codeCurso + "," + codePlano;
	}

	/**
	 * The paths of the fields of PlanosId under a prefix ("alunos.id").
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEPLANO() {
			return buildPath("codePlano");
		}
	}
}
