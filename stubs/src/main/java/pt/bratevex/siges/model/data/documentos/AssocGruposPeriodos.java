/*
 * Stand-in for outside code (the SIGES student-records model, not available): AssocGruposPeriodos,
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
 * A validity period allowed for a group of documents.
 */
@Entity
@Table(name = "assoc_grupos_periodos")
public class AssocGruposPeriodos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_assoc_grupo_periodo", columnDefinition = "decimal(10)")
	private Long idAssocGrupoPeriodo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_grupo_documento")
	private TableGrupoDocumentos tableGrupoDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_periodo_validade")
	private TablePeriodosValidade tablePeriodosValidade;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdAssocGrupoPeriodo() {
		return idAssocGrupoPeriodo;
	}

	public void setIdAssocGrupoPeriodo(Long idAssocGrupoPeriodo) {
		this.idAssocGrupoPeriodo = idAssocGrupoPeriodo;
	}

	public TableGrupoDocumentos getTableGrupoDocumentos() {
		return tableGrupoDocumentos;
	}

	public void setTableGrupoDocumentos(TableGrupoDocumentos tableGrupoDocumentos) {
		this.tableGrupoDocumentos = tableGrupoDocumentos;
	}

	public TablePeriodosValidade getTablePeriodosValidade() {
		return tablePeriodosValidade;
	}

	public void setTablePeriodosValidade(TablePeriodosValidade tablePeriodosValidade) {
		this.tablePeriodosValidade = tablePeriodosValidade;
	}

	/**
	 * The paths of the relations and fields of AssocGruposPeriodos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableGrupoDocumentos.Relations tableGrupoDocumentos() {
			return new TableGrupoDocumentos.Relations(buildPath("tableGrupoDocumentos"));
		}

		public TablePeriodosValidade.Relations tablePeriodosValidade() {
			return new TablePeriodosValidade.Relations(buildPath("tablePeriodosValidade"));
		}
	}
}
