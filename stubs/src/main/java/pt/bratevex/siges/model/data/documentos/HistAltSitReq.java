/*
 * Stand-in for outside code (the SIGES student-records model, not available): HistAltSitReq, with
 * only the members the module calls.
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
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * A change of situation of a petition: from, to, when and by whom.
 */
@Entity
@Table(name = "hist_alt_sit_req")
public class HistAltSitReq extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_alteracao")
	private Date dateAlteracao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_sit_ant")
	private TableRequerimentoSit tableRequerimentoSitByCdSitAnt;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_sit_nova")
	private TableRequerimentoSit tableRequerimentoSitByCdSitNova;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_requerimento")
	private Requerimento requerimento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionariosByCdFuncionario;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_docente")
	private Funcionarios funcionariosByCdDocente;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso"),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno") })
	private Alunos alunos;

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

	public Date getDateAlteracao() {
		return dateAlteracao;
	}

	public void setDateAlteracao(Date dateAlteracao) {
		this.dateAlteracao = dateAlteracao;
	}

	public TableRequerimentoSit getTableRequerimentoSitByCdSitAnt() {
		return tableRequerimentoSitByCdSitAnt;
	}

	public void setTableRequerimentoSitByCdSitAnt(TableRequerimentoSit tableRequerimentoSitByCdSitAnt) {
		this.tableRequerimentoSitByCdSitAnt = tableRequerimentoSitByCdSitAnt;
	}

	public TableRequerimentoSit getTableRequerimentoSitByCdSitNova() {
		return tableRequerimentoSitByCdSitNova;
	}

	public void setTableRequerimentoSitByCdSitNova(TableRequerimentoSit tableRequerimentoSitByCdSitNova) {
		this.tableRequerimentoSitByCdSitNova = tableRequerimentoSitByCdSitNova;
	}

	public Requerimento getRequerimento() {
		return requerimento;
	}

	public void setRequerimento(Requerimento requerimento) {
		this.requerimento = requerimento;
	}

	public Funcionarios getFuncionariosByCdFuncionario() {
		return funcionariosByCdFuncionario;
	}

	public void setFuncionariosByCdFuncionario(Funcionarios funcionariosByCdFuncionario) {
		this.funcionariosByCdFuncionario = funcionariosByCdFuncionario;
	}

	public Funcionarios getFuncionariosByCdDocente() {
		return funcionariosByCdDocente;
	}

	public void setFuncionariosByCdDocente(Funcionarios funcionariosByCdDocente) {
		this.funcionariosByCdDocente = funcionariosByCdDocente;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	/**
	 * The paths of the relations and fields of HistAltSitReq under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Requerimento.Relations requerimento() {
			return new Requerimento.Relations(buildPath("requerimento"));
		}

		public TableRequerimentoSit.Relations tableRequerimentoSitByCdSitAnt() {
			return new TableRequerimentoSit.Relations(buildPath("tableRequerimentoSitByCdSitAnt"));
		}

		public TableRequerimentoSit.Relations tableRequerimentoSitByCdSitNova() {
			return new TableRequerimentoSit.Relations(buildPath("tableRequerimentoSitByCdSitNova"));
		}
	}
}
