/*
 * Stand-in for outside code (the SIGES student-records model, not available): RequerimentoDocs,
 * with only the members the module calls.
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

/**
 * A document delivered (or due) with a petition.
 */
@Entity
@Table(name = "requerimento_docs")
public class RequerimentoDocs extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_reqto_docs", columnDefinition = "decimal(10)")
	private Long idReqtoDocs;

	@Column(name = "id_documento", columnDefinition = "decimal(18)")
	private Long idDocumento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_requerimento")
	private Requerimento requerimento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_tbreqto_docs")
	private TableRequerimentoDocs tableRequerimentoDocs;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdReqtoDocs() {
		return idReqtoDocs;
	}

	public void setIdReqtoDocs(Long idReqtoDocs) {
		this.idReqtoDocs = idReqtoDocs;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public Requerimento getRequerimento() {
		return requerimento;
	}

	public void setRequerimento(Requerimento requerimento) {
		this.requerimento = requerimento;
	}

	public TableRequerimentoDocs getTableRequerimentoDocs() {
		return tableRequerimentoDocs;
	}

	public void setTableRequerimentoDocs(TableRequerimentoDocs tableRequerimentoDocs) {
		this.tableRequerimentoDocs = tableRequerimentoDocs;
	}

	/**
	 * The paths of the relations and fields of RequerimentoDocs under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Requerimento.Relations requerimento() {
			return new Requerimento.Relations(buildPath("requerimento"));
		}

		public TableRequerimentoDocs.Relations tableRequerimentoDocs() {
			return new TableRequerimentoDocs.Relations(buildPath("tableRequerimentoDocs"));
		}
	}
}
