/*
 * Stand-in for outside code (the SIGES student-records model, not available): CandidatosId, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.css;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * The key of a candidate: school year and candidate number.
 */
@Embeddable
public class CandidatosId implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "cd_lectivo")
	private String codeLectivo;

	@Column(name = "cd_candidato", columnDefinition = "decimal(10)")
	private Long codeCandidato;

	public CandidatosId() {
	}

	public CandidatosId(String codeLectivo, Long codeCandidato) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public Long getCodeCandidato() {
		return codeCandidato;
	}

	public void setCodeCandidato(Long codeCandidato) {
		this.codeCandidato = codeCandidato;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CandidatosId))
			return false;
		CandidatosId that = (CandidatosId) other;
		return same(codeLectivo, that.codeLectivo) && same(codeCandidato, that.codeCandidato);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (codeLectivo == null ? 0 : codeLectivo.hashCode());
		hash = 31 * hash + (codeCandidato == null ? 0 : codeCandidato.hashCode());
		return hash;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return codeLectivo + "," + codeCandidato;
	}

	/**
	 * The paths of the fields of CandidatosId under a prefix ("alunos.id").
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}
	}
}
