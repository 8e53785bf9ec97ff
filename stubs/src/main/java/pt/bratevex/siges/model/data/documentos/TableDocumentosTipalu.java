/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableDocumentosTipalu, with only the members the module calls.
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
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.cse.TableTipalu;

/**
 * A student type for which a kind of document is available.
 */
@Entity
@Table(name = "tbdocumentos_tipalu")
public class TableDocumentosTipalu extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_documento")
	private TableDocumentos tableDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_tip_alu")
	private TableTipalu tableTipalu;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<TableDocumentosTipalu> getDataSetInstance() {
		return new HibernateDataSet<TableDocumentosTipalu>(TableDocumentosTipalu.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TableDocumentos getTableDocumentos() {
		return tableDocumentos;
	}

	public void setTableDocumentos(TableDocumentos tableDocumentos) {
		this.tableDocumentos = tableDocumentos;
	}

	public TableTipalu getTableTipalu() {
		return tableTipalu;
	}

	public void setTableTipalu(TableTipalu tableTipalu) {
		this.tableTipalu = tableTipalu;
	}

	/**
	 * The paths of the relations and fields of TableDocumentosTipalu under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableDocumentos.Relations tableDocumentos() {
			return new TableDocumentos.Relations(buildPath("tableDocumentos"));
		}

		public TableTipalu.Relations tableTipalu() {
			return new TableTipalu.Relations(buildPath("tableTipalu"));
		}
	}
}
