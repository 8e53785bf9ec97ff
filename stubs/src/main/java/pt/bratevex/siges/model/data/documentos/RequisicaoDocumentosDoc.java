/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * RequisicaoDocumentosDoc, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * A file (in the document repository) issued for a request.
 */
@Entity
@Table(name = "requisicao_documentos_doc")
public class RequisicaoDocumentosDoc extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "titulo")
	private String titulo;

	@Column(name = "id_doc_digital", columnDefinition = "decimal(18)")
	private Long idDocDigital;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "data")
	private Date data;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "nr_requisicao")
	private RequisicaoDocumentos requisicaoDocumentos;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<RequisicaoDocumentosDoc> getDataSetInstance() {
		return new HibernateDataSet<RequisicaoDocumentosDoc>(RequisicaoDocumentosDoc.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Long getIdDocDigital() {
		return idDocDigital;
	}

	public void setIdDocDigital(Long idDocDigital) {
		this.idDocDigital = idDocDigital;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public RequisicaoDocumentos getRequisicaoDocumentos() {
		return requisicaoDocumentos;
	}

	public void setRequisicaoDocumentos(RequisicaoDocumentos requisicaoDocumentos) {
		this.requisicaoDocumentos = requisicaoDocumentos;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		id, titulo, idDocDigital, data
	}

	/**
	 * The paths of the relations and fields of RequisicaoDocumentosDoc under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public RequisicaoDocumentos.Relations requisicaoDocumentos() {
			return new RequisicaoDocumentos.Relations(buildPath("requisicaoDocumentos"));
		}
	}
}
