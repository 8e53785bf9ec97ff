/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableGrupoDocumentos, with only the members the module calls.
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
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * A group of kinds of document.
 */
@Entity
@Table(name = "tbgrupo_documentos")
public class TableGrupoDocumentos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_grupo_documento", columnDefinition = "decimal(10)")
	private Long codeGrupoDocumento;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "publico")
	private String publico;

	@Column(name = "resumo")
	private String resumo;

	@Column(name = "sigla")
	private String sigla;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeGrupoDocumento() {
		return codeGrupoDocumento;
	}

	public void setCodeGrupoDocumento(Long codeGrupoDocumento) {
		this.codeGrupoDocumento = codeGrupoDocumento;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getPublico() {
		return publico;
	}

	public void setPublico(String publico) {
		this.publico = publico;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		codeGrupoDocumento, descricao, publico, resumo, sigla
	}

	/**
	 * The paths of the relations and fields of TableGrupoDocumentos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public String CODEGRUPODOCUMENTO() {
			return buildPath("codeGrupoDocumento");
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}
}
