/*
 * Stand-in for outside code (the SIGES student-records model, not available): HistAltSitDoc, with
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
 * A change of situation of a request: from, to, when and by whom.
 */
@Entity
@Table(name = "hist_alt_sit_doc")
public class HistAltSitDoc extends AbstractBeanAttributes implements Serializable {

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
	private TableSituacaoRequisicao tableSituacaoRequisicaoByCdSitAnt;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_sit_nova")
	private TableSituacaoRequisicao tableSituacaoRequisicaoByCdSitNova;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "nr_requisicao")
	private RequisicaoDocumentos requisicaoDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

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

	public TableSituacaoRequisicao getTableSituacaoRequisicaoByCdSitAnt() {
		return tableSituacaoRequisicaoByCdSitAnt;
	}

	public void setTableSituacaoRequisicaoByCdSitAnt(TableSituacaoRequisicao tableSituacaoRequisicaoByCdSitAnt) {
		this.tableSituacaoRequisicaoByCdSitAnt = tableSituacaoRequisicaoByCdSitAnt;
	}

	public TableSituacaoRequisicao getTableSituacaoRequisicaoByCdSitNova() {
		return tableSituacaoRequisicaoByCdSitNova;
	}

	public void setTableSituacaoRequisicaoByCdSitNova(TableSituacaoRequisicao tableSituacaoRequisicaoByCdSitNova) {
		this.tableSituacaoRequisicaoByCdSitNova = tableSituacaoRequisicaoByCdSitNova;
	}

	public RequisicaoDocumentos getRequisicaoDocumentos() {
		return requisicaoDocumentos;
	}

	public void setRequisicaoDocumentos(RequisicaoDocumentos requisicaoDocumentos) {
		this.requisicaoDocumentos = requisicaoDocumentos;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	/**
	 * The paths of the relations and fields of HistAltSitDoc under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public RequisicaoDocumentos.Relations requisicaoDocumentos() {
			return new RequisicaoDocumentos.Relations(buildPath("requisicaoDocumentos"));
		}

		public TableSituacaoRequisicao.Relations tableSituacaoRequisicaoByCdSitAnt() {
			return new TableSituacaoRequisicao.Relations(buildPath("tableSituacaoRequisicaoByCdSitAnt"));
		}

		public TableSituacaoRequisicao.Relations tableSituacaoRequisicaoByCdSitNova() {
			return new TableSituacaoRequisicao.Relations(buildPath("tableSituacaoRequisicaoByCdSitNova"));
		}
	}
}
