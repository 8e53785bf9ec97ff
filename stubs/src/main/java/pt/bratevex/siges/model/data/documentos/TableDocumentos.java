/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableDocumentos,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * A kind of document that can be requested.
 */
@Entity
@Table(name = "tbdocumentos")
public class TableDocumentos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_documento", columnDefinition = "decimal(10)")
	private Long codeDocumento;

	@Column(name = "titulo")
	private String titulo;

	@Column(name = "sigla")
	private String sigla;

	@Column(name = "resumo")
	private String resumo;

	@Column(name = "publico")
	private String publico;

	@Column(name = "permite_urgencia")
	private String permiteUrgencia;

	@Column(name = "validar")
	private String validar;

	@Column(name = "validacao_personalizada")
	private String validacaoPersonalizada;

	@Column(name = "impersonate_aluno")
	private String impersonateAluno;

	@Column(name = "modo_validacao_previa")
	private String modoValidacaoPrevia;

	@Column(name = "obrig_req_preencher_obs")
	private String obrigReqPreencherObs;

	@Column(name = "susp_act_insc")
	private String suspActInsc;

	@Column(name = "tipo_cobranca")
	private String tipoCobranca;

	@Column(name = "valor_unid_var")
	private BigDecimal valorUnidVar;

	@Column(name = "req_certificacao")
	private String reqCertificacao;

	@Column(name = "tipo_certificacao_pessoal")
	private String tipoCertificacaoPessoal;

	@Column(name = "signature_page")
	private String signaturePage;

	@Column(name = "signature_position_horizontal")
	private String signaturePositionHorizontal;

	@Column(name = "signature_position_vertical")
	private String signaturePositionVertical;

	@Column(name = "template_ger_lote", columnDefinition = "decimal(18)")
	private Long templateGerLote;

	@Column(name = "config_signature_id")
	private String configSignatureId;

	@Column(name = "tem_certificacao")
	private String temCertificacao;

	@Column(name = "graus_curso")
	private String grausCurso;

	@Column(name = "cd_tipo_doc")
	private String codeTipoDoc;

	@Column(name = "permite_geracao_lote")
	private String permiteGeracaoLote;

	@Column(name = "perm_aluno_req_doc_ger_lote")
	private String permiteAlunoRequisitarDocGeradoLote;

	@Column(name = "modo_cobranca_tx_modo_entrega")
	private String modoCobrancaTxModoEntrega;

	@Column(name = "ciclo", columnDefinition = "decimal(2)")
	private Long ciclo;

	@Column(name = "contexto_template")
	private String contextoTemplate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_disp_inicio")
	private Date dateDispInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_disp_fim")
	private Date dateDispFim;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_grupo")
	private TableGrupoDocumentos tableGrupoDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_emolumento")
	private TableEmolume tableEmolumeByCdEmolumento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "emol_unid_var")
	private TableEmolume tableEmolumeByEmolUnidVar;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_instituicao")
	private TableInstituic tableInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_curso")
	private Cursos cursos;

	@OneToMany(mappedBy = "tableDocumentos")
	private Set<TableDocumentosFuncionarios> tableDocumentosFuncionarioses = new HashSet<TableDocumentosFuncionarios>(0);

	@OneToMany(mappedBy = "tableDocumentos")
	private Set<TableDocumentosFuncAssinar> tableDocumentosFuncAssinars = new HashSet<TableDocumentosFuncAssinar>(0);

	@OneToMany(mappedBy = "tableDocumentos")
	private Set<TableDocumentosTemplates> tableDocumentosTemplateses = new HashSet<TableDocumentosTemplates>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The record with this id, or null.
	 */
	public static TableDocumentos getInstance(Long id) throws DataSetException {
		return new HibernateDataSet<TableDocumentos>(TableDocumentos.class).get(id);
	}

	public Long getCodeDocumento() {
		return codeDocumento;
	}

	public void setCodeDocumento(Long codeDocumento) {
		this.codeDocumento = codeDocumento;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getPublico() {
		return publico;
	}

	public void setPublico(String publico) {
		this.publico = publico;
	}

	public String getPermiteUrgencia() {
		return permiteUrgencia;
	}

	public void setPermiteUrgencia(String permiteUrgencia) {
		this.permiteUrgencia = permiteUrgencia;
	}

	public String getValidar() {
		return validar;
	}

	public void setValidar(String validar) {
		this.validar = validar;
	}

	public String getValidacaoPersonalizada() {
		return validacaoPersonalizada;
	}

	public void setValidacaoPersonalizada(String validacaoPersonalizada) {
		this.validacaoPersonalizada = validacaoPersonalizada;
	}

	public String getImpersonateAluno() {
		return impersonateAluno;
	}

	public void setImpersonateAluno(String impersonateAluno) {
		this.impersonateAluno = impersonateAluno;
	}

	public String getModoValidacaoPrevia() {
		return modoValidacaoPrevia;
	}

	public void setModoValidacaoPrevia(String modoValidacaoPrevia) {
		this.modoValidacaoPrevia = modoValidacaoPrevia;
	}

	public String getObrigReqPreencherObs() {
		return obrigReqPreencherObs;
	}

	public void setObrigReqPreencherObs(String obrigReqPreencherObs) {
		this.obrigReqPreencherObs = obrigReqPreencherObs;
	}

	public String getSuspActInsc() {
		return suspActInsc;
	}

	public void setSuspActInsc(String suspActInsc) {
		this.suspActInsc = suspActInsc;
	}

	public String getTipoCobranca() {
		return tipoCobranca;
	}

	public void setTipoCobranca(String tipoCobranca) {
		this.tipoCobranca = tipoCobranca;
	}

	public BigDecimal getValorUnidVar() {
		return valorUnidVar;
	}

	public void setValorUnidVar(BigDecimal valorUnidVar) {
		this.valorUnidVar = valorUnidVar;
	}

	public String getReqCertificacao() {
		return reqCertificacao;
	}

	public void setReqCertificacao(String reqCertificacao) {
		this.reqCertificacao = reqCertificacao;
	}

	public String getTipoCertificacaoPessoal() {
		return tipoCertificacaoPessoal;
	}

	public void setTipoCertificacaoPessoal(String tipoCertificacaoPessoal) {
		this.tipoCertificacaoPessoal = tipoCertificacaoPessoal;
	}

	public String getSignaturePage() {
		return signaturePage;
	}

	public void setSignaturePage(String signaturePage) {
		this.signaturePage = signaturePage;
	}

	public String getSignaturePositionHorizontal() {
		return signaturePositionHorizontal;
	}

	public void setSignaturePositionHorizontal(String signaturePositionHorizontal) {
		this.signaturePositionHorizontal = signaturePositionHorizontal;
	}

	public String getSignaturePositionVertical() {
		return signaturePositionVertical;
	}

	public void setSignaturePositionVertical(String signaturePositionVertical) {
		this.signaturePositionVertical = signaturePositionVertical;
	}

	public Long getTemplateGerLote() {
		return templateGerLote;
	}

	public void setTemplateGerLote(Long templateGerLote) {
		this.templateGerLote = templateGerLote;
	}

	public String getConfigSignatureId() {
		return configSignatureId;
	}

	public void setConfigSignatureId(String configSignatureId) {
		this.configSignatureId = configSignatureId;
	}

	public String getTemCertificacao() {
		return temCertificacao;
	}

	public void setTemCertificacao(String temCertificacao) {
		this.temCertificacao = temCertificacao;
	}

	public String getGrausCurso() {
		return grausCurso;
	}

	public void setGrausCurso(String grausCurso) {
		this.grausCurso = grausCurso;
	}

	public String getCodeTipoDoc() {
		return codeTipoDoc;
	}

	public void setCodeTipoDoc(String codeTipoDoc) {
		this.codeTipoDoc = codeTipoDoc;
	}

	public String getPermiteGeracaoLote() {
		return permiteGeracaoLote;
	}

	public void setPermiteGeracaoLote(String permiteGeracaoLote) {
		this.permiteGeracaoLote = permiteGeracaoLote;
	}

	public String getPermiteAlunoRequisitarDocGeradoLote() {
		return permiteAlunoRequisitarDocGeradoLote;
	}

	public void setPermiteAlunoRequisitarDocGeradoLote(String permiteAlunoRequisitarDocGeradoLote) {
		this.permiteAlunoRequisitarDocGeradoLote = permiteAlunoRequisitarDocGeradoLote;
	}

	public String getModoCobrancaTxModoEntrega() {
		return modoCobrancaTxModoEntrega;
	}

	public void setModoCobrancaTxModoEntrega(String modoCobrancaTxModoEntrega) {
		this.modoCobrancaTxModoEntrega = modoCobrancaTxModoEntrega;
	}

	public Long getCiclo() {
		return ciclo;
	}

	public void setCiclo(Long ciclo) {
		this.ciclo = ciclo;
	}

	public String getContextoTemplate() {
		return contextoTemplate;
	}

	public void setContextoTemplate(String contextoTemplate) {
		this.contextoTemplate = contextoTemplate;
	}

	public Date getDateDispInicio() {
		return dateDispInicio;
	}

	public void setDateDispInicio(Date dateDispInicio) {
		this.dateDispInicio = dateDispInicio;
	}

	public Date getDateDispFim() {
		return dateDispFim;
	}

	public void setDateDispFim(Date dateDispFim) {
		this.dateDispFim = dateDispFim;
	}

	public TableGrupoDocumentos getTableGrupoDocumentos() {
		return tableGrupoDocumentos;
	}

	public void setTableGrupoDocumentos(TableGrupoDocumentos tableGrupoDocumentos) {
		this.tableGrupoDocumentos = tableGrupoDocumentos;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public TableEmolume getTableEmolumeByCdEmolumento() {
		return tableEmolumeByCdEmolumento;
	}

	public void setTableEmolumeByCdEmolumento(TableEmolume tableEmolumeByCdEmolumento) {
		this.tableEmolumeByCdEmolumento = tableEmolumeByCdEmolumento;
	}

	public TableEmolume getTableEmolumeByEmolUnidVar() {
		return tableEmolumeByEmolUnidVar;
	}

	public void setTableEmolumeByEmolUnidVar(TableEmolume tableEmolumeByEmolUnidVar) {
		this.tableEmolumeByEmolUnidVar = tableEmolumeByEmolUnidVar;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
	}

	public Cursos getCursos() {
		return cursos;
	}

	public void setCursos(Cursos cursos) {
		this.cursos = cursos;
	}

	public Set<TableDocumentosFuncionarios> getTableDocumentosFuncionarioses() {
		return tableDocumentosFuncionarioses;
	}

	public void setTableDocumentosFuncionarioses(Set<TableDocumentosFuncionarios> tableDocumentosFuncionarioses) {
		this.tableDocumentosFuncionarioses = tableDocumentosFuncionarioses;
	}

	public Set<TableDocumentosFuncAssinar> getTableDocumentosFuncAssinars() {
		return tableDocumentosFuncAssinars;
	}

	public void setTableDocumentosFuncAssinars(Set<TableDocumentosFuncAssinar> tableDocumentosFuncAssinars) {
		this.tableDocumentosFuncAssinars = tableDocumentosFuncAssinars;
	}

	public Set<TableDocumentosTemplates> getTableDocumentosTemplateses() {
		return tableDocumentosTemplateses;
	}

	public void setTableDocumentosTemplateses(Set<TableDocumentosTemplates> tableDocumentosTemplateses) {
		this.tableDocumentosTemplateses = tableDocumentosTemplateses;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		codeDocumento, titulo, sigla, resumo, publico, permiteUrgencia, validar, validacaoPersonalizada,
		impersonateAluno, modoValidacaoPrevia, obrigReqPreencherObs, suspActInsc, tipoCobranca,
		valorUnidVar, reqCertificacao, tipoCertificacaoPessoal, signaturePage, signaturePositionHorizontal,
		signaturePositionVertical, templateGerLote, configSignatureId, temCertificacao, grausCurso,
		codeTipoDoc, permiteGeracaoLote, permiteAlunoRequisitarDocGeradoLote, modoCobrancaTxModoEntrega,
		ciclo, contextoTemplate, dateDispInicio, dateDispFim
	}

	/**
	 * The paths of the relations and fields of TableDocumentos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public TableDocumentosFuncionarios.Relations tableDocumentosFuncionarioses() {
			return new TableDocumentosFuncionarios.Relations(buildPath("tableDocumentosFuncionarioses"));
		}

		public TableDocumentosTemplates.Relations tableDocumentosTemplateses() {
			return new TableDocumentosTemplates.Relations(buildPath("tableDocumentosTemplateses"));
		}

		public TableEmolume.Relations tableEmolumeByCdEmolumento() {
			return new TableEmolume.Relations(buildPath("tableEmolumeByCdEmolumento"));
		}

		public TableEmolume.Relations tableEmolumeByEmolUnidVar() {
			return new TableEmolume.Relations(buildPath("tableEmolumeByEmolUnidVar"));
		}

		public TableGrupoDocumentos.Relations tableGrupoDocumentos() {
			return new TableGrupoDocumentos.Relations(buildPath("tableGrupoDocumentos"));
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public String CODEDOCUMENTO() {
			return buildPath("codeDocumento");
		}

		public String CONFIGSIGNATUREID() {
			return buildPath("configSignatureId");
		}

		public String REQCERTIFICACAO() {
			return buildPath("reqCertificacao");
		}

		public String SIGNATUREPAGE() {
			return buildPath("signaturePage");
		}

		public String SIGNATUREPOSITIONHORIZONTAL() {
			return buildPath("signaturePositionHorizontal");
		}

		public String SIGNATUREPOSITIONVERTICAL() {
			return buildPath("signaturePositionVertical");
		}

		public String TEMCERTIFICACAO() {
			return buildPath("temCertificacao");
		}

		public String TEMPLATEGERLOTE() {
			return buildPath("templateGerLote");
		}

		public String TIPOCERTIFICACAOPESSOAL() {
			return buildPath("tipoCertificacaoPessoal");
		}

		public String TITULO() {
			return buildPath("titulo");
		}
	}
}
