/*
 * Stand-in for outside code (the SIGES student-records model, not available): Contascorrentes,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * A current account, of a student or of an employee.
 */
@Entity
@Table(name = "contascorrentes")
public class Contascorrentes extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "nr_conta", columnDefinition = "decimal(10)")
	private Long numberConta;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso"),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno") })
	private Alunos alunos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	/** The state of the account: open "A" (the usable one) or closed "F". */
	@Column(name = "estado")
	private String estado;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<Contascorrentes> getDataSetInstance() {
		return new HibernateDataSet<Contascorrentes>(Contascorrentes.class);
	}

	public Long getNumberConta() {
		return numberConta;
	}

	public void setNumberConta(Long numberConta) {
		this.numberConta = numberConta;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * The paths of the relations and fields of Contascorrentes under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}
	}
}
