/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableRequerimentoTipalu, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.cse.TableTipalu;

/**
 * A student type for which an availability of a kind of petition holds.
 */
@Entity
@Table(name = "tbrequerimento_tipalu")
public class TableRequerimentoTipalu extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_reqto_tipalu", columnDefinition = "decimal(10)")
	private Long idReqtoTipalu;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_reqto_disp")
	private TableRequerimentoDisp tableRequerimentoDisp;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_tip_alu")
	private TableTipalu tableTipalu;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdReqtoTipalu() {
		return idReqtoTipalu;
	}

	public void setIdReqtoTipalu(Long idReqtoTipalu) {
		this.idReqtoTipalu = idReqtoTipalu;
	}

	public TableRequerimentoDisp getTableRequerimentoDisp() {
		return tableRequerimentoDisp;
	}

	public void setTableRequerimentoDisp(TableRequerimentoDisp tableRequerimentoDisp) {
		this.tableRequerimentoDisp = tableRequerimentoDisp;
	}

	public TableTipalu getTableTipalu() {
		return tableTipalu;
	}

	public void setTableTipalu(TableTipalu tableTipalu) {
		this.tableTipalu = tableTipalu;
	}

	/**
	 * The paths of the relations and fields of TableRequerimentoTipalu under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableRequerimentoDisp.Relations tableRequerimentoDisp() {
			return new TableRequerimentoDisp.Relations(buildPath("tableRequerimentoDisp"));
		}

		public TableTipalu.Relations tableTipalu() {
			return new TableTipalu.Relations(buildPath("tableTipalu"));
		}
	}
}
