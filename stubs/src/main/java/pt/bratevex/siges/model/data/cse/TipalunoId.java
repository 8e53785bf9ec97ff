/*
 * Stand-in for outside code (the SIGES student-records model, not available): TipalunoId, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * The key of a student type held in a period: the period record and the student type.
 */
@Embeddable
public class TipalunoId implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "id_hist_periodo", columnDefinition = "decimal(10)")
	private Long idHistPeriodo;

	@Column(name = "cd_tip_alu", columnDefinition = "decimal(10)")
	private Long codeTipAlu;

	public TipalunoId() {
	}

	public TipalunoId(Long idHistPeriodo, Long codeTipAlu) {
		this.idHistPeriodo = idHistPeriodo;
		this.codeTipAlu = codeTipAlu;
	}

	public Long getIdHistPeriodo() {
		return idHistPeriodo;
	}

	public void setIdHistPeriodo(Long idHistPeriodo) {
		this.idHistPeriodo = idHistPeriodo;
	}

	public Long getCodeTipAlu() {
		return codeTipAlu;
	}

	public void setCodeTipAlu(Long codeTipAlu) {
		this.codeTipAlu = codeTipAlu;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof TipalunoId))
			return false;
		TipalunoId that = (TipalunoId) other;
		return same(idHistPeriodo, that.idHistPeriodo) && same(codeTipAlu, that.codeTipAlu);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (idHistPeriodo == null ? 0 : idHistPeriodo.hashCode());
		hash = 31 * hash + (codeTipAlu == null ? 0 : codeTipAlu.hashCode());
		return hash;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return idHistPeriodo + "," + codeTipAlu;
	}

	/**
	 * The paths of the fields of TipalunoId under a prefix ("alunos.id").
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
