/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableRequerimentoFunc, with only the members the module calls.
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
 * An employee who may take the petitions of a kind.
 */
@Entity
@Table(name = "tbrequerimento_func")
public class TableRequerimentoFunc extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_requerimento")
	private TableRequerimento tableRequerimento;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public TableRequerimento getTableRequerimento() {
		return tableRequerimento;
	}

	public void setTableRequerimento(TableRequerimento tableRequerimento) {
		this.tableRequerimento = tableRequerimento;
	}

	/**
	 * The paths of the relations and fields of TableRequerimentoFunc under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public TableRequerimento.Relations tableRequerimento() {
			return new TableRequerimento.Relations(buildPath("tableRequerimento"));
		}
	}
}
