/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableRequerimentoDocs, with only the members the module calls.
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
 * A document to deliver with a kind of petition.
 */
@Entity
@Table(name = "tbrequerimento_docs")
public class TableRequerimentoDocs extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_reqto_docs", columnDefinition = "decimal(10)")
	private Long idReqtoDocs;

	@Column(name = "ds_documento")
	private String descDocumento;

	@Column(name = "resumo")
	private String resumo;

	@Column(name = "obrigatorio")
	private String obrigatorio;

	@Column(name = "ativo")
	private String ativo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_requerimento")
	private TableRequerimento tableRequerimento;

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

	public String getDescDocumento() {
		return descDocumento;
	}

	public void setDescDocumento(String descDocumento) {
		this.descDocumento = descDocumento;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(String obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

	public TableRequerimento getTableRequerimento() {
		return tableRequerimento;
	}

	public void setTableRequerimento(TableRequerimento tableRequerimento) {
		this.tableRequerimento = tableRequerimento;
	}

	/**
	 * The paths of the relations and fields of TableRequerimentoDocs under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableRequerimento.Relations tableRequerimento() {
			return new TableRequerimento.Relations(buildPath("tableRequerimento"));
		}

		public String DESCDOCUMENTO() {
			return buildPath("descDocumento");
		}

		public String IDREQTODOCS() {
			return buildPath("idReqtoDocs");
		}

		public String OBRIGATORIO() {
			return buildPath("obrigatorio");
		}
	}
}
