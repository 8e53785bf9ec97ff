/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableDocumentosTemplates, with only the members the module calls.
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

/**
 * A template (file in the document repository) for issuing a kind of document.
 */
@Entity
@Table(name = "tbdocumentos_templates")
public class TableDocumentosTemplates extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "titulo")
	private String titulo;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "ativo")
	private String ativo;

	@Column(name = "template_id", columnDefinition = "decimal(18)")
	private Long templateId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_documento")
	private TableDocumentos tableDocumentos;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<TableDocumentosTemplates> getDataSetInstance() {
		return new HibernateDataSet<TableDocumentosTemplates>(TableDocumentosTemplates.class);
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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public TableDocumentos getTableDocumentos() {
		return tableDocumentos;
	}

	public void setTableDocumentos(TableDocumentos tableDocumentos) {
		this.tableDocumentos = tableDocumentos;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		id, titulo, descricao, ativo, templateId
	}

	/**
	 * The paths of the relations and fields of TableDocumentosTemplates under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableDocumentos.Relations tableDocumentos() {
			return new TableDocumentos.Relations(buildPath("tableDocumentos"));
		}

		public String TEMPLATEID() {
			return buildPath("templateId");
		}
	}
}
