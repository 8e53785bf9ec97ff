/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableTipalu, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A student type.
 */
@Entity
@Table(name = "tbtipalu")
public class TableTipalu extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_tip_alu", columnDefinition = "decimal(10)")
	private Long codeTipAlu;

	@Column(name = "ds_tip_alu")
	private String descTipAlu;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeTipAlu() {
		return codeTipAlu;
	}

	public void setCodeTipAlu(Long codeTipAlu) {
		this.codeTipAlu = codeTipAlu;
	}

	public String getDescTipAlu() {
		return descTipAlu;
	}

	public void setDescTipAlu(String descTipAlu) {
		this.descTipAlu = descTipAlu;
	}

	/**
	 * The paths of the relations and fields of TableTipalu under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODETIPALU() {
			return buildPath("codeTipAlu");
		}

		public String DESCTIPALU() {
			return buildPath("descTipAlu");
		}
	}
}
