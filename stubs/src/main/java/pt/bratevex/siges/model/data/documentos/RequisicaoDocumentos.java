/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * RequisicaoDocumentos, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.math.BigDecimal;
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
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * A request for one document, part of an order (PedidoRequisicoes).
 */
@Entity
@Table(name = "requisicao_documentos")
public class RequisicaoDocumentos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "nr_requisicao", columnDefinition = "decimal(10)")
	private Long numberRequisicao;

	@Column(name = "id_documento_digital", columnDefinition = "decimal(18)")
	private Long idDocumentoDigital;

	@Column(name = "codigo_validacao")
	private String codigoValidacao;

	@Column(name = "urgente")
	private String urgente;

	@Column(name = "valor")
	private BigDecimal valor;

	@Column(name = "valor_taxa_urgencia")
	private BigDecimal valorTaxaUrgencia;

	@Column(name = "valor_taxa_modo_entrega")
	private BigDecimal valorTaxaModoEntrega;

	@Column(name = "contrib_taxa_modo_entrega")
	private BigDecimal contribTaxaModoEntrega;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_actualizacao")
	private Date dateActualizacao;

	@Column(name = "cd_lectivo")
	private String codeLectivo;

	@Column(name = "observacoes")
	private String observacoes;

	@Column(name = "cd_documento", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long tableDocumentosId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_pedido")
	private PedidoRequisicoes pedidoRequisicoes;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_documento")
	private TableDocumentos tableDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_situacao_requisicao")
	private TableSituacaoRequisicao tableSituacaoRequisicao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_modo_entrega")
	private TableModoEntrega tableModoEntrega;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_periodo_validade")
	private TablePeriodosValidade tablePeriodosValidade;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_taxa_urgencia")
	private TableTaxaUrgencia tableTaxaUrgencia;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso"),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno") })
	private Alunos alunos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso", insertable = false, updatable = false),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno", insertable = false, updatable = false),
		@JoinColumn(name = "cd_lectivo", referencedColumnName = "cd_lectivo", insertable = false, updatable = false) })
	private Histalun histalun;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<RequisicaoDocumentos> getDataSetInstance() {
		return new HibernateDataSet<RequisicaoDocumentos>(RequisicaoDocumentos.class);
	}

	/**
	 * The record with this id, or null.
	 */
	public static RequisicaoDocumentos getInstance(Long id) throws DataSetException {
		return new HibernateDataSet<RequisicaoDocumentos>(RequisicaoDocumentos.class).get(id);
	}

	public Long getNumberRequisicao() {
		return numberRequisicao;
	}

	public void setNumberRequisicao(Long numberRequisicao) {
		this.numberRequisicao = numberRequisicao;
	}

	public Long getIdDocumentoDigital() {
		return idDocumentoDigital;
	}

	public void setIdDocumentoDigital(Long idDocumentoDigital) {
		this.idDocumentoDigital = idDocumentoDigital;
	}

	public String getCodigoValidacao() {
		return codigoValidacao;
	}

	public void setCodigoValidacao(String codigoValidacao) {
		this.codigoValidacao = codigoValidacao;
	}

	public String getUrgente() {
		return urgente;
	}

	public void setUrgente(String urgente) {
		this.urgente = urgente;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorTaxaUrgencia() {
		return valorTaxaUrgencia;
	}

	public void setValorTaxaUrgencia(BigDecimal valorTaxaUrgencia) {
		this.valorTaxaUrgencia = valorTaxaUrgencia;
	}

	public BigDecimal getValorTaxaModoEntrega() {
		return valorTaxaModoEntrega;
	}

	public void setValorTaxaModoEntrega(BigDecimal valorTaxaModoEntrega) {
		this.valorTaxaModoEntrega = valorTaxaModoEntrega;
	}

	public BigDecimal getContribTaxaModoEntrega() {
		return contribTaxaModoEntrega;
	}

	public void setContribTaxaModoEntrega(BigDecimal contribTaxaModoEntrega) {
		this.contribTaxaModoEntrega = contribTaxaModoEntrega;
	}

	public Date getDateActualizacao() {
		return dateActualizacao;
	}

	public void setDateActualizacao(Date dateActualizacao) {
		this.dateActualizacao = dateActualizacao;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public Long getTableDocumentosId() {
		return tableDocumentosId;
	}

	public PedidoRequisicoes getPedidoRequisicoes() {
		return pedidoRequisicoes;
	}

	public void setPedidoRequisicoes(PedidoRequisicoes pedidoRequisicoes) {
		this.pedidoRequisicoes = pedidoRequisicoes;
	}

	public TableDocumentos getTableDocumentos() {
		return tableDocumentos;
	}

	public void setTableDocumentos(TableDocumentos tableDocumentos) {
		this.tableDocumentos = tableDocumentos;
		this.tableDocumentosId = tableDocumentos == null ? null : tableDocumentos.getCodeDocumento();
	}

	public TableSituacaoRequisicao getTableSituacaoRequisicao() {
		return tableSituacaoRequisicao;
	}

	public void setTableSituacaoRequisicao(TableSituacaoRequisicao tableSituacaoRequisicao) {
		this.tableSituacaoRequisicao = tableSituacaoRequisicao;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public TableModoEntrega getTableModoEntrega() {
		return tableModoEntrega;
	}

	public void setTableModoEntrega(TableModoEntrega tableModoEntrega) {
		this.tableModoEntrega = tableModoEntrega;
	}

	public TablePeriodosValidade getTablePeriodosValidade() {
		return tablePeriodosValidade;
	}

	public void setTablePeriodosValidade(TablePeriodosValidade tablePeriodosValidade) {
		this.tablePeriodosValidade = tablePeriodosValidade;
	}

	public TableTaxaUrgencia getTableTaxaUrgencia() {
		return tableTaxaUrgencia;
	}

	public void setTableTaxaUrgencia(TableTaxaUrgencia tableTaxaUrgencia) {
		this.tableTaxaUrgencia = tableTaxaUrgencia;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	/**
	 * The school-year record is read through the columns of the student and of codeLectivo, so setting
	 * it also sets codeLectivo (and the student, when none is set yet).
	 */
	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
		if (histalun != null) {
			this.codeLectivo = histalun.getId().getCodeLectivo();
			if (this.alunos == null)
				this.alunos = histalun.getAlunos();
		}
	}

	/**
	 * The numberRequisicao, as the module builds links from it.
	 */
	@Override
	public String toString() {
		return String.valueOf(numberRequisicao);
	}

	/**
	 * The paths of the relations and fields of RequisicaoDocumentos under a prefix.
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

		public Histalun.Relations histalun() {
			return new Histalun.Relations(buildPath("histalun"));
		}

		public PedidoRequisicoes.Relations pedidoRequisicoes() {
			return new PedidoRequisicoes.Relations(buildPath("pedidoRequisicoes"));
		}

		public TableDocumentos.Relations tableDocumentos() {
			return new TableDocumentos.Relations(buildPath("tableDocumentos"));
		}

		public TableModoEntrega.Relations tableModoEntrega() {
			return new TableModoEntrega.Relations(buildPath("tableModoEntrega"));
		}

		public TablePeriodosValidade.Relations tablePeriodosValidade() {
			return new TablePeriodosValidade.Relations(buildPath("tablePeriodosValidade"));
		}

		public TableSituacaoRequisicao.Relations tableSituacaoRequisicao() {
			return new TableSituacaoRequisicao.Relations(buildPath("tableSituacaoRequisicao"));
		}

		public TableTaxaUrgencia.Relations tableTaxaUrgencia() {
			return new TableTaxaUrgencia.Relations(buildPath("tableTaxaUrgencia"));
		}

		public String NUMBERREQUISICAO() {
			return buildPath("numberRequisicao");
		}
	}
}
