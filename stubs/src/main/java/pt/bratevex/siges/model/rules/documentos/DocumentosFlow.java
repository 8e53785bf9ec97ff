/*
 * Stand-in for outside code (the SIGES documents business rules, not available): the flows of document
 * requests and petitions (DocumentosFlow), with only the members the module calls, doing the real work on
 * the database.
 */
package pt.bratevex.siges.model.rules.documentos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.Savepoint;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.pdf.CertificateManager;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.AlunosId;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.TableTipalu;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.css.Candidatos;
import pt.bratevex.siges.model.data.css.CandidatosId;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.cxa.Itemscc;
import pt.bratevex.siges.model.data.cxa.ItemsccId;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.AssocGruposModoEntrega;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.siges.model.data.documentos.PedidoAssinaturaDocumento;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.RequerimentoObs;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosObs;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTemplates;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTipalu;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures;
import pt.bratevex.siges.rgpd.ConsentsSIGES;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.reporting.ReportExportFormat;

/**
 * The flows of document requests (orders, requests, their documents and signatures) and of petitions
 * (requerimentos), for a student-records instance and the context of a request (the acting employee is the
 * session user's attribute named at getInstance; students, teachers and candidates have none).
 * <p>
 * Each action checks what the rules (DocumentosRules) allow, then writes the new situation, its history row,
 * the observation and the current-account items. A refused or failed action answers FAILED with an exception
 * whose message is shown to the user, and leaves the database as it was. Nothing is committed here: the
 * request, or the caller's transaction (criarPedidoDocumentos, registarRequerimento), commits.
 */
public class DocumentosFlow {

	/** The digital signature (a stand-in) that certifies documents, institutionally or personally. */
	private static final String ASSINATURA = "DocumentosNet-Accreditation";

	/** The field a certified PDF carries. */
	private static final String CAMPO_ASSINATURA = "SignatureAddedByBratevex";

	/** States of a signature request (PedidoAssinaturaDocumento.estado). */
	private static final String PEDIDO_ASSINATURA_PENDENTE = "Pendente";

	private static final String PEDIDO_ASSINATURA_CONCLUIDO = "Concluido";

	/** Origins of current-account items (Itemscc.tipoIdOrigem). */
	private static final Long ORIGEM_REQUISICAO = 3L;

	private static final Long ORIGEM_PORTES_PEDIDO = 4L;

	private static final Long ORIGEM_REQUERIMENTO = 5L;

	private static final String TEMPLATE_COMPROVATIVO_PEDIDO = "reports/comprovativoPedido.jrxml";

	private static final String TEMPLATE_COMPROVATIVO_REQUERIMENTO = "reports/comprovativoRequerimento.jrxml";

	private static final String ENTIDADE_REPOSITORIO = "documentosnet";

	/** Compiled class-path report templates. */
	private static final Map<String, JasperReport> RELATORIOS = new ConcurrentHashMap<String, JasperReport>();

	/** Codes of the request situations that oblige a justification (cleared by invalidateCache). */
	private static volatile Set<Long> situacoesObrigamJustificacao;

	private final ISIGESInstance siges;

	private final IDIFContext context;

	/** The acting employee (the session user's attribute), or null. */
	private final Long codeFuncionarioUtilizador;

	private DocumentosRules documentosRules;

	private DocumentosFlow(ISIGESInstance siges, IDIFContext context, Long codeFuncionarioUtilizador) {
		this.siges = siges;
		this.context = context;
		this.codeFuncionarioUtilizador = codeFuncionarioUtilizador;
	}

	/**
	 * The flow for the instance and the request's context; userAttribute names the session user's attribute
	 * holding the acting employee's code ("cd_funcionario"), absent for students, teachers and candidates.
	 */
	public static DocumentosFlow getInstance(ISIGESInstance siges, IDIFContext context, String userAttribute)
			throws TooManyContextParamsException, MissingContextException, FlowException {
		if (siges == null)
			throw new MissingContextException("DocumentosFlow needs a student-records instance");
		Long codeFuncionario = null;
		if (context != null && context.getSession() != null && context.getSession().getUser() != null && StringUtils.isNotBlank(userAttribute)) {
			Object value = context.getSession().getUser().getAttribute(userAttribute);
			codeFuncionario = value == null ? null : numero(value.toString());
		}
		return new DocumentosFlow(siges, context, codeFuncionario);
	}

	/** Clears the cached situation settings (the situations that oblige a justification). */
	public static void invalidateCache() {
		situacoesObrigamJustificacao = null;
	}

	/** The rules bound to the same instance and context. */
	public DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (documentosRules == null)
			documentosRules = DocumentosRules.getInstance(siges, context, "");
		return documentosRules;
	}

	/** The codes of the request situations whose setting obliges a justification (obrigaJustificacao "S"). */
	public Collection<Long> getSituacoesObrigamJustificacao() throws DataSetException {
		Set<Long> codes = situacoesObrigamJustificacao;
		if (codes == null) {
			Set<Long> found = new HashSet<Long>();
			for (TableSituacaoRequisicao situacao : siges.getDocumentos().getTableSituacaoRequisicaoDataSet().query()
					.equals("obrigaJustificacao", "S").asList())
				found.add(situacao.getCodeSituacaoRequisicao());
			codes = Collections.unmodifiableSet(found);
			situacoesObrigamJustificacao = codes;
		}
		return codes;
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Results */
	/* ------------------------------------------------------------------------------------------------ */

	/** The order created by criarPedidoDocumentos and its requests. */
	public static class CriarPedidoDocumentos {

		private final PedidoRequisicoes pedido;

		private final List<RequisicaoDocumentos> requisicoes;

		public CriarPedidoDocumentos(PedidoRequisicoes pedido, List<RequisicaoDocumentos> requisicoes) {
			this.pedido = pedido;
			this.requisicoes = requisicoes;
		}

		public PedidoRequisicoes getPedido() {
			return pedido;
		}

		public List<RequisicaoDocumentos> getRequisicoes() {
			return requisicoes;
		}
	}

	/** The receipt (PDF) of an order. */
	public static class CriaComprovativoResult {

		private final PedidoRequisicoes pedido;

		private final IDocumentResponse comprovativo;

		public CriaComprovativoResult(PedidoRequisicoes pedido, IDocumentResponse comprovativo) {
			this.pedido = pedido;
			this.comprovativo = comprovativo;
		}

		public IDocumentResponse getComprovativo() {
			return comprovativo;
		}

		public PedidoRequisicoes getPedido() {
			return pedido;
		}
	}

	/** The petition registered by registarRequerimento. */
	public static class RegistoRequerimento {

		private final Requerimento requerimento;

		public RegistoRequerimento(Requerimento requerimento) {
			this.requerimento = requerimento;
		}

		public Requerimento getRequerimento() {
			return requerimento;
		}
	}

	/** The receipt (PDF) of a petition. */
	public static class CriaComprovativoRequerimentoResult {

		private final IDocumentResponse comprovativo;

		public CriaComprovativoRequerimentoResult(IDocumentResponse comprovativo) {
			this.comprovativo = comprovativo;
		}

		public IDocumentResponse getComprovativo() {
			return comprovativo;
		}
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Orders and requests */
	/* ------------------------------------------------------------------------------------------------ */

	/**
	 * Registers an order and its requests, inside the caller's transaction (nothing is committed or rolled
	 * back here). Each request starts awaiting validation when its document must be validated, else awaiting
	 * payment when something is owed, else awaiting issue, with its first history row. Values are debited on
	 * the open current account (items of origin 3, and 4 for the order's shared delivery fee) when the fees
	 * are generated at once, or when the request needs no validation.
	 */
	public FlowActionResult<CriarPedidoDocumentos> criarPedidoDocumentos(final PedidoRequisicoes pedido, final List<RequisicaoDocumentos> requisicoes,
			final Alunos aluno) throws FlowException {
		return executar("registar o pedido de documentos", () -> {
			if (pedido == null || requisicoes == null || requisicoes.isEmpty())
				throw recusa("O pedido não tem documentos.");
			if (aluno == null)
				throw recusa("O pedido não tem aluno.");
			if (pedido.getIdPedido() != null && siges.getDocumentos().getPedidoRequisicoesDataSet().get(pedido.getIdPedido()) != null)
				throw recusa("O pedido n.º %d já está registado.", pedido.getIdPedido());
			Funcionarios funcionario = funcionario(codeFuncionarioUtilizador);
			Long codeInstituic = aluno.getCursos() == null ? null : aluno.getCursos().getTableInstituicId();
			DocumentosRules rules = getDocumentosRules();
			boolean imediato = Boolean.TRUE.equals(rules.isMomentoGeracaoEmolumentosImediato(codeInstituic));
			boolean portesPartilhados = rules.isModoPortesPartilhadosAtivo(codeInstituic);
			ConfigDocumentos config = rules.getConfigDocumentos(codeInstituic);

			// What each request owes, and which share the order's delivery fee
			List<RequisicaoDocumentos> participantes = new ArrayList<RequisicaoDocumentos>();
			boolean portesDiferidos = false;
			BigDecimal aDebitar = BigDecimal.ZERO;
			for (RequisicaoDocumentos requisicao : requisicoes) {
				TableDocumentos documento = requisicao.getTableDocumentos();
				if (documento == null)
					throw recusa("Uma das requisições do pedido não tem documento.");
				preencherTaxas(requisicao);
				boolean validar = "S".equals(documento.getValidar());
				boolean partilha = portesPartilhados && "P".equals(documento.getModoCobrancaTxModoEntrega());
				if (partilha) {
					participantes.add(requisicao);
					portesDiferidos |= validar && !imediato;
				}
				if (imediato || !validar)
					aDebitar = aDebitar.add(valorProprio(requisicao, partilha));
			}
			BigDecimal portes = participantes.isEmpty() || portesDiferidos ? BigDecimal.ZERO : valorPortesPartilhados(config, participantes.size());
			aDebitar = aDebitar.add(portes);

			Contascorrentes conta = contaAberta(pedido.getContascorrentes(), aluno, null);
			if (aDebitar.signum() > 0 && conta == null)
				throw recusa("Não existe uma conta corrente aberta onde debitar o valor do pedido.");

			// The order
			if (pedido.getIndividuo() == null)
				pedido.setIndividuo(aluno.getIndividuo());
			if (pedido.getDatePedido() == null)
				pedido.setDatePedido(new Date());
			if (pedido.getPagamentoMb() == null)
				pedido.setPagamentoMb("N");
			if (conta != null)
				pedido.setContascorrentes(conta);
			siges.getDocumentos().getPedidoRequisicoesDataSet().insert(pedido);

			// Its requests, their first history row and their items
			for (RequisicaoDocumentos requisicao : requisicoes) {
				TableDocumentos documento = requisicao.getTableDocumentos();
				boolean validar = "S".equals(documento.getValidar());
				boolean partilha = participantes.contains(requisicao);
				boolean debita = imediato || !validar;
				BigDecimal devido = debita ? valorProprio(requisicao, partilha).add(partilha ? portes : BigDecimal.ZERO) : BigDecimal.ZERO;
				Long situacao = validar ? DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO
						: devido.signum() > 0 ? DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO : DocumentosConstants.SITUACAO_AGUARDA_EMISSAO;
				requisicao.setPedidoRequisicoes(pedido);
				if (requisicao.getAlunos() == null)
					requisicao.setAlunos(aluno);
				if (requisicao.getUrgente() == null)
					requisicao.setUrgente("N");
				if (requisicao.getCodigoValidacao() == null)
					requisicao.setCodigoValidacao(novoCodigoValidacao());
				if (partilha && portes.signum() > 0 && requisicao.getContribTaxaModoEntrega() == null)
					requisicao.setContribTaxaModoEntrega(portes.divide(BigDecimal.valueOf(participantes.size()), 2, RoundingMode.HALF_UP));
				requisicao.setDateActualizacao(new Date());
				requisicao.setTableSituacaoRequisicao(situacaoRequisicao(situacao));
				siges.getDocumentos().getRequisicaoDocumentosDataSet().insert(requisicao);
				pedido.getRequisicaoDocumentoses().add(requisicao);
				registarHistorico(requisicao, null, requisicao.getTableSituacaoRequisicao(), funcionario);
				if (debita)
					debitarRequisicao(requisicao, conta, partilha, config);
			}
			if (portes.signum() > 0)
				debitar(conta, portes, "Portes do pedido n.º " + pedido.getIdPedido(), emolumento(config.getCodeEmolTxModoEntrega()), ORIGEM_PORTES_PEDIDO,
						pedido.getIdPedido(), new Date());
			return new CriarPedidoDocumentos(pedido, new ArrayList<RequisicaoDocumentos>(requisicoes));
		});
	}

	/**
	 * The PDF receipt of a registered order: the order, the requester, each request with its document and
	 * values, the shared delivery fee and the totals (template reports/comprovativoPedido.jrxml).
	 */
	public FlowActionResult<CriaComprovativoResult> criaComprovativo(final PedidoRequisicoes pedido, final Long codeCurso, final Number valorIsencao,
			final Number percentagemIsencao, final Alunos aluno) throws FlowException {
		return executar("criar o comprovativo do pedido", () -> {
			PedidoRequisicoes registado = pedido == null || pedido.getIdPedido() == null ? null
					: siges.getDocumentos().getPedidoRequisicoesDataSet().get(pedido.getIdPedido());
			if (registado == null)
				throw recusa("O pedido não está registado.");
			List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
			BigDecimal totalDocumentos = BigDecimal.ZERO;
			BigDecimal totalTaxas = BigDecimal.ZERO;
			for (RequisicaoDocumentos requisicao : requisicoesPedido(registado.getIdPedido())) {
				BigDecimal taxas = nvl(requisicao.getValorTaxaUrgencia()).add(nvl(requisicao.getValorTaxaModoEntrega()));
				Map<String, Object> linha = new HashMap<String, Object>();
				linha.put("NR_REQUISICAO", String.valueOf(requisicao.getNumberRequisicao()));
				linha.put("DOCUMENTO", texto(requisicao.getTableDocumentos().getTitulo()));
				linha.put("MODO_ENTREGA", requisicao.getTableModoEntrega() == null ? "" : texto(requisicao.getTableModoEntrega().getDescricao()));
				linha.put("URGENTE", urgente(requisicao) ? "Sim" : "Não");
				linha.put("SITUACAO", texto(requisicao.getTableSituacaoRequisicao().getDescricao()));
				linha.put("VALOR", euros(nvl(requisicao.getValor())));
				linha.put("TAXAS", euros(taxas));
				linha.put("TOTAL", euros(nvl(requisicao.getValor()).add(taxas)));
				linhas.add(linha);
				totalDocumentos = totalDocumentos.add(nvl(requisicao.getValor()));
				totalTaxas = totalTaxas.add(taxas);
			}
			BigDecimal portes = BigDecimal.ZERO;
			for (Itemscc item : itens(ORIGEM_PORTES_PEDIDO, registado.getIdPedido()))
				portes = portes.add(nvl(item.getVlTotal()));
			Alunos requerente = aluno;
			Cursos curso = codeCurso == null ? (aluno == null ? null : aluno.getCursos()) : siges.getCSE().getCursosDataSet().get(codeCurso);
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("NR_PEDIDO", String.valueOf(registado.getIdPedido()));
			parametros.put("DATA_PEDIDO", dataHora(registado.getDatePedido()));
			parametros.put("REQUERENTE", registado.getIndividuo() == null ? "" : texto(nome(registado.getIndividuo().getNameCompleto(), registado.getIndividuo().getNome())));
			parametros.put("ALUNO", requerente == null ? "" : String.valueOf(requerente.getId().getCodeAluno()));
			parametros.put("CURSO", curso == null ? "" : curso.getCodeCurso() + " - " + texto(curso.getNameCurso()));
			parametros.put("ISENCAO", isencao(valorIsencao, percentagemIsencao));
			parametros.put("TOTAL_DOCUMENTOS", euros(totalDocumentos));
			parametros.put("TOTAL_TAXAS", euros(totalTaxas));
			parametros.put("TOTAL_PORTES_PARTILHADOS", euros(portes));
			parametros.put("TOTAL", euros(totalDocumentos.add(totalTaxas).add(portes)));
			byte[] pdf = exportar(relatorio(TEMPLATE_COMPROVATIVO_PEDIDO), parametros, new JRMapCollectionDataSource(linhas));
			return new CriaComprovativoResult(registado, new DocumentoPDF("comprovativoPedido" + registado.getIdPedido() + ".pdf", pdf));
		});
	}

	/**
	 * The student cancels a request of his: allowed by the rules (canCancelarRequisicao) in the situations the
	 * institution lets be cancelled. Unpaid items are annulled.
	 */
	public FlowActionResult<Boolean> cancelarRequisicaoDocumento(final Long numberRequisicao, final Long codeCurso, final Long codeAluno)
			throws FlowException {
		return executar("cancelar a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			Alunos aluno = requisicao.getAlunos();
			if (aluno == null || !aluno.getId().getCodeCurso().equals(codeCurso) || !aluno.getId().getCodeAluno().equals(codeAluno))
				throw recusa("A requisição n.º %d não pertence ao aluno.", numberRequisicao);
			if (!getDocumentosRules().canCancelarRequisicao(requisicao))
				throw recusa("A requisição não pode ser cancelada na situação atual.");
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_CANCELADO, null);
			registarObservacao(requisicao, "Requisição cancelada pelo requerente.", "S", null, null, "CA");
			anularNaoPagos(ORIGEM_REQUISICAO, numberRequisicao);
			anularPortesSemRequisicoes(requisicao.getPedidoRequisicoes());
			return true;
		});
	}

	/**
	 * Validates a request awaiting validation (canValidarRequisicao): it goes on awaiting payment when
	 * something is owed, else awaiting issue. When the fees are generated later, its items are debited now;
	 * with a shared delivery fee, the request waits (validated, awaiting the whole order) until every request
	 * of the order that shares the fee is validated, and then the fees of all of them and the order's fee are
	 * debited.
	 */
	public FlowActionResult<Boolean> validarRequisicaoDocumento(final Long numberRequisicao, final Long codFuncionario, final String publico,
			final String motivo, final Long docObsId) throws FlowException {
		return executar("validar a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canValidarRequisicao(requisicao))
				throw recusa("A requisição não pode ser validada na situação atual.");
			Funcionarios funcionario = funcionario(codFuncionario);
			Long codeInstituic = instituicao(requisicao);
			DocumentosRules rules = getDocumentosRules();
			boolean imediato = Boolean.TRUE.equals(rules.isMomentoGeracaoEmolumentosImediato(codeInstituic));
			boolean partilha = rules.isModoPortesPartilhadosAtivo(codeInstituic) && "P".equals(requisicao.getTableDocumentos().getModoCobrancaTxModoEntrega());
			ConfigDocumentos config = rules.getConfigDocumentos(codeInstituic);
			PedidoRequisicoes pedido = requisicao.getPedidoRequisicoes();

			List<RequisicaoDocumentos> aValidar = new ArrayList<RequisicaoDocumentos>();
			List<RequisicaoDocumentos> validadas = new ArrayList<RequisicaoDocumentos>();
			List<RequisicaoDocumentos> participantes = new ArrayList<RequisicaoDocumentos>();
			if (partilha && !imediato)
				for (RequisicaoDocumentos outra : requisicoesPedido(pedido.getIdPedido())) {
					if (!"P".equals(outra.getTableDocumentos().getModoCobrancaTxModoEntrega()) || anulada(outra))
						continue;
					participantes.add(outra);
					if (outra.getNumberRequisicao().equals(numberRequisicao))
						continue;
					Long situacao = situacao(outra);
					if (DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(situacao))
						aValidar.add(outra);
					else if (DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO.equals(situacao))
						validadas.add(outra);
				}
			if (!aValidar.isEmpty()) {
				exigirMotivo(DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO, motivo);
				tomarPosseSeLivre(requisicao, funcionario);
				mudarSituacao(requisicao, DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO, funcionario);
				registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "VL");
				return true;
			}

			// What is owed once the fees due now are debited: the destination and the checks come before any write
			Long idPedido = pedido.getIdPedido();
			boolean proprios = !imediato && itens(ORIGEM_REQUISICAO, numberRequisicao).isEmpty();
			BigDecimal portes = partilha && !imediato && itens(ORIGEM_PORTES_PEDIDO, idPedido).isEmpty() ? valorPortesPartilhados(config, participantes.size())
					: BigDecimal.ZERO;
			BigDecimal devido = emDivida(requisicao, partilha).add(proprios ? valorProprio(requisicao, partilha) : BigDecimal.ZERO).add(portes);
			BigDecimal aDebitar = (proprios ? valorProprio(requisicao, partilha) : BigDecimal.ZERO).add(portes);
			for (RequisicaoDocumentos validada : validadas)
				if (itens(ORIGEM_REQUISICAO, validada.getNumberRequisicao()).isEmpty())
					aDebitar = aDebitar.add(valorProprio(validada, true));
			Long destino = devido.signum() > 0 ? DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO : DocumentosConstants.SITUACAO_AGUARDA_EMISSAO;
			exigirMotivo(destino, motivo);
			Contascorrentes conta = contaAberta(pedido.getContascorrentes(), requisicao.getAlunos(), null);
			if (aDebitar.signum() > 0 && conta == null)
				throw recusa("Não existe uma conta corrente aberta onde debitar o valor da requisição n.º %d.", numberRequisicao);

			if (proprios)
				debitarRequisicao(requisicao, conta, partilha, config);
			if (partilha && !imediato) {
				for (RequisicaoDocumentos validada : validadas)
					debitarRequisicao(validada, conta, true, config);
				if (portes.signum() > 0) {
					debitar(conta, portes, "Portes do pedido n.º " + idPedido, emolumento(config.getCodeEmolTxModoEntrega()), ORIGEM_PORTES_PEDIDO, idPedido,
							new Date());
					for (RequisicaoDocumentos participante : participantes)
						if (participante.getContribTaxaModoEntrega() == null) {
							participante.setContribTaxaModoEntrega(portes.divide(BigDecimal.valueOf(participantes.size()), 2, RoundingMode.HALF_UP));
							siges.getDocumentos().getRequisicaoDocumentosDataSet().update(participante);
						}
				}
				for (RequisicaoDocumentos validada : validadas)
					mudarSituacao(validada, emDivida(validada, true).signum() > 0 ? DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO
							: DocumentosConstants.SITUACAO_AGUARDA_EMISSAO, funcionario);
			}
			tomarPosseSeLivre(requisicao, funcionario);
			mudarSituacao(requisicao, destino, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "VL");
			return true;
		});
	}

	/**
	 * Concludes a request awaiting issue (canConcluirRequisicao): it goes awaiting certification when its
	 * document needs a personal signature, else it is concluded (its PDFs are signed first when the document
	 * needs institutional certification).
	 */
	public FlowActionResult<Boolean> concluirRequisicaoDocumento(final Long numberRequisicao, final Long codFuncionario,
			final IDocumentRepositoryManager repositoryManager, final String publico, final String motivo, final Long docObsId) throws FlowException {
		return executar("concluir a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canConcluirRequisicao(requisicao))
				throw recusa("A requisição não pode ser concluída na situação atual.");
			Funcionarios funcionario = funcionario(codFuncionario);
			Long destino = certificacaoPessoal(requisicao) ? DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO : DocumentosConstants.SITUACAO_CONCLUIDO;
			exigirMotivo(destino, motivo);
			if (certificacaoInstitucional(requisicao))
				certificarFicheiros(requisicao, repositorio(repositoryManager));
			tomarPosseSeLivre(requisicao, funcionario);
			mudarSituacao(requisicao, destino, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "CL");
			return true;
		});
	}

	/**
	 * Invalidates a request awaiting validation, payment or issue (awaiting issue only by its owner, or a
	 * supervisor): unpaid items are annulled. The reason is required when the situation's setting says so.
	 */
	public FlowActionResult<Boolean> invalidarRequisicaoDocumento(final Long numberRequisicao, final String motivo, final Long docObsId,
			final Long codFuncionario, final String publico) throws FlowException {
		return executar("invalidar a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			Long situacao = situacao(requisicao);
			DocumentosRules rules = getDocumentosRules();
			boolean dono = requisicao.getFuncionarios() == null || requisicao.getFuncionarios().getCodeFuncionario().equals(codFuncionario)
					|| rules.isSupervisorDocumentos();
			boolean permitido = DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(situacao)
					|| DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO.equals(situacao)
					|| DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO.equals(situacao)
					|| DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(situacao) && requisicao.getFuncionarios() != null
							&& (requisicao.getFuncionarios().getCodeFuncionario().equals(codFuncionario) || rules.isSupervisorDocumentos());
			if (!permitido || !dono)
				throw recusa("A requisição não pode ser invalidada na situação atual.");
			exigirMotivo(DocumentosConstants.SITUACAO_INVALIDO, motivo);
			Funcionarios funcionario = funcionario(codFuncionario);
			tomarPosseSeLivre(requisicao, funcionario);
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_INVALIDO, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "IV");
			anularNaoPagos(ORIGEM_REQUISICAO, numberRequisicao);
			anularPortesSemRequisicoes(requisicao.getPedidoRequisicoes());
			return true;
		});
	}

	/** Moves a concluded request to its delivery mode's own final situation (canConcluirModoEntregaRequisicao). */
	public FlowActionResult<Boolean> concluirModoEntregaRequisicaoDocumento(final Long numberRequisicao, final Long codFuncionario, final String publico,
			final String motivo, final Long docObsId) throws FlowException {
		return executar("concluir o modo de entrega da requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canConcluirModoEntregaRequisicao(requisicao) || requisicao.getTableModoEntrega() == null
					|| requisicao.getTableModoEntrega().getTableSituacaoRequisicao() == null)
				throw recusa("Não é possível concluir o modo de entrega da requisição na situação atual.");
			Long destino = requisicao.getTableModoEntrega().getTableSituacaoRequisicao().getCodeSituacaoRequisicao();
			exigirMotivo(destino, motivo);
			Funcionarios funcionario = funcionario(codFuncionario);
			mudarSituacao(requisicao, destino, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "CD");
			return true;
		});
	}

	/** Reopens a concluded request, or one awaiting certification (canReabrirRequisicao): back to awaiting issue. */
	public FlowActionResult<Boolean> reabrirRequisicaoDocumento(final Long numberRequisicao, final Long codFuncionario, final String publico,
			final String motivo, final Long docObsId) throws FlowException {
		return executar("reabrir a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canReabrirRequisicao(requisicao))
				throw recusa("A requisição não pode ser reaberta na situação atual.");
			exigirMotivo(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO, motivo);
			Funcionarios funcionario = funcionario(codFuncionario);
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_AGUARDA_EMISSAO, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "RE");
			return true;
		});
	}

	/** Moves a request in a custom (final) situation back to awaiting issue (canActivarRequisicao). */
	public FlowActionResult<Boolean> activarRequisicaoDocumento(final Long numberRequisicao, final Long codFuncionario, final String publico,
			final String motivo, final Long docObsId) throws FlowException {
		return executar("ativar a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canActivarRequisicao(requisicao))
				throw recusa("A requisição não pode ser ativada na situação atual.");
			exigirMotivo(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO, motivo);
			Funcionarios funcionario = funcionario(codFuncionario);
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_AGUARDA_EMISSAO, funcionario);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "AT");
			return true;
		});
	}

	/** The employee takes the request (canTomarPosseRequisicao, with the employees allowed for its document). */
	public FlowActionResult<Boolean> tomarPosseRequisicaoDocumento(final Long numberRequisicao, final String codeFuncionario, final String publico,
			final String motivo, final Long docObsId) throws FlowException {
		return executar("tomar posse da requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			StringBuilder permitidos = new StringBuilder();
			for (TableDocumentosFuncionarios permitido : TableDocumentosFuncionarios.getDataSetInstance().query()
					.equals("tableDocumentos", String.valueOf(requisicao.getTableDocumentos().getCodeDocumento())).asList())
				permitidos.append(permitido.getFuncionarios().getCodeFuncionario()).append(',');
			if (!getDocumentosRules().canTomarPosseRequisicao(requisicao, permitidos.length() == 0 ? null : permitidos.toString(), codeFuncionario))
				throw recusa("Não pode tomar posse da requisição n.º %d.", numberRequisicao);
			Funcionarios funcionario = funcionario(numero(codeFuncionario));
			if (funcionario == null)
				throw recusa("O utilizador não é um funcionário.");
			requisicao.setFuncionarios(funcionario);
			requisicao.setDateActualizacao(new Date());
			siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
			registarObservacao(requisicao, motivo, publico, docObsId, funcionario, "");
			return true;
		});
	}

	/** Hands the request to another (active) employee (canDelegarRequisicao). */
	public FlowActionResult<Boolean> delegarRequisicaoDocumento(final Long numberRequisicao, final Long codeFuncionarioDelegar) throws FlowException {
		return executar("delegar a requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canDelegarRequisicao(numberRequisicao))
				throw recusa("Não pode delegar a requisição n.º %d.", numberRequisicao);
			Funcionarios funcionario = funcionarioAtivo(codeFuncionarioDelegar);
			requisicao.setFuncionarios(funcionario);
			requisicao.setDateActualizacao(new Date());
			siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
			return true;
		});
	}

	/** Adds an observation (no action) written by the employee to a request. */
	public FlowActionResult<Boolean> adicionarObsRequisicao(final Long numberRequisicao, final String observacao, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("adicionar a observação", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (StringUtils.isBlank(observacao))
				throw recusa("A observação está vazia.");
			registarObservacao(requisicao, observacao, publico, null, funcionario(numero(codeFuncionario)), "");
			return true;
		});
	}

	/**
	 * A supervisor removes a request: its documents, observations, history, signature requests and access
	 * tokens, its files in the repository, and its unpaid items (annulled); an order left empty goes too.
	 */
	@SuppressWarnings("deprecation")
	public FlowActionResult<Boolean> removerRequisicaoDocumento(final Long numberRequisicao, final IDocumentRepositoryManager repositoryManager)
			throws FlowException {
		return executar("remover a requisição", () -> {
			if (!getDocumentosRules().isSupervisorDocumentos())
				throw recusa("Só um supervisor pode remover requisições.");
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			IDocumentRepositoryManager repositorio = repositorio(repositoryManager);
			String nr = String.valueOf(numberRequisicao);
			Set<Long> ficheiros = ficheiros(requisicao);
			for (RequisicaoDocumentosDoc documento : documentos(requisicao))
				RequisicaoDocumentosDoc.getDataSetInstance().delete(String.valueOf(documento.getId()));
			IDataSet<RequisicaoDocumentosObs> observacoes = siges.getDocumentos().getRequisicaoDocumentosObsDataSet();
			for (RequisicaoDocumentosObs observacao : observacoes.query().equals("requisicaoDocumentos", nr).asList()) {
				if (observacao.getIdDocumento() != null)
					ficheiros.add(observacao.getIdDocumento());
				observacoes.delete(String.valueOf(observacao.getIdReqdocObs()));
			}
			IDataSet<HistAltSitDoc> historico = siges.getDocumentos().getHistAltSitDocDataSet();
			for (HistAltSitDoc linha : historico.query().equals("requisicaoDocumentos", nr).asList())
				historico.delete(String.valueOf(linha.getId()));
			IDataSet<PedidoAssinaturaDocumento> pedidosAssinatura = PedidoAssinaturaDocumento.getDataSetInstance();
			for (PedidoAssinaturaDocumento pedidoAssinatura : pedidosAssinatura.query().equals("requisicaoDocumentos", nr).asList())
				pedidosAssinatura.delete(String.valueOf(pedidoAssinatura.getId()));
			try (PreparedStatement tokens = HibernateUtil.getSession().connection()
					.prepareStatement("delete from consulta_documento_token where nr_requisicao = ?")) {
				tokens.setLong(1, numberRequisicao);
				tokens.executeUpdate();
			}
			anularNaoPagos(ORIGEM_REQUISICAO, numberRequisicao);
			PedidoRequisicoes pedido = requisicao.getPedidoRequisicoes();
			if (pedido != null)
				pedido.getRequisicaoDocumentoses().remove(requisicao);
			siges.getDocumentos().getRequisicaoDocumentosDataSet().delete(nr);
			if (pedido != null && requisicoesPedido(pedido.getIdPedido()).isEmpty()) {
				anularNaoPagos(ORIGEM_PORTES_PEDIDO, pedido.getIdPedido());
				siges.getDocumentos().getPedidoRequisicoesDataSet().delete(String.valueOf(pedido.getIdPedido()));
			}
			for (Long ficheiro : ficheiros)
				repositorio.deleteDocument(ficheiro);
			return true;
		});
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Documents of requests */
	/* ------------------------------------------------------------------------------------------------ */

	/**
	 * Stores an uploaded file as the request's document (replacing the previous one) and lists it among the
	 * request's documents (canCarregarDocumentosRequisicao). A document that needs certification must be a
	 * PDF; one that needs a personal signature then awaits certification.
	 */
	public FlowActionResult<Boolean> carregarDocumentoRequisicao(final Long numberRequisicao, final IDocumentRepositoryManager repositoryManager,
			final DocumentRepositoryEntry ficheiro, final boolean documentoAutomatico) throws FlowException {
		return executar("carregar o documento da requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canCarregarDocumentosRequisicao(requisicao, documentoAutomatico))
				throw recusa("Não pode carregar o documento da requisição n.º %d.", numberRequisicao);
			verificarFicheiro(requisicao, ficheiro);
			Funcionarios funcionario = funcionario(codeFuncionarioUtilizador);
			Long anterior = requisicao.getIdDocumentoDigital();
			Long id = guardarFicheiro(repositorio(repositoryManager), anterior, ficheiro, "Documento da requisição n.º " + numberRequisicao);
			requisicao.setIdDocumentoDigital(id);
			requisicao.setDateActualizacao(new Date());
			siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
			registarDocumento(requisicao, id, requisicao.getTableDocumentos().getTitulo());
			tomarPosseSeLivre(requisicao, funcionario);
			if (certificacaoPessoal(requisicao) && DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(situacao(requisicao)))
				mudarSituacao(requisicao, DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO, funcionario);
			return true;
		});
	}

	/** Replaces the file of one of the documents (RequisicaoDocumentosDoc idDocumento) of a request. */
	public FlowActionResult<Boolean> carregarDocumentoRequisicaoByIdDocumento(final Long numberRequisicao, final Long idDocumento,
			final IDocumentRepositoryManager repositoryManager, final DocumentRepositoryEntry ficheiro, final boolean documentoAutomatico)
			throws FlowException {
		return executar("carregar o documento da requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			RequisicaoDocumentosDoc documento = idDocumento == null ? null : RequisicaoDocumentosDoc.getDataSetInstance().get(idDocumento);
			if (documento == null || documento.getRequisicaoDocumentos() == null
					|| !numberRequisicao.equals(documento.getRequisicaoDocumentos().getNumberRequisicao()))
				throw recusa("O documento %d não pertence à requisição n.º %d.", idDocumento, numberRequisicao);
			if (!getDocumentosRules().canCarregarDocumentosRequisicao(requisicao, documentoAutomatico))
				throw recusa("Não pode carregar o documento da requisição n.º %d.", numberRequisicao);
			verificarFicheiro(requisicao, ficheiro);
			Long anterior = documento.getIdDocDigital();
			Long id = guardarFicheiro(repositorio(repositoryManager), anterior, ficheiro, "Documento da requisição n.º " + numberRequisicao);
			documento.setIdDocDigital(id);
			documento.setData(new Date());
			RequisicaoDocumentosDoc.getDataSetInstance().update(documento);
			if (anterior != null && anterior.equals(requisicao.getIdDocumentoDigital()) || requisicao.getIdDocumentoDigital() == null)
				requisicao.setIdDocumentoDigital(id);
			requisicao.setDateActualizacao(new Date());
			siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
			tomarPosseSeLivre(requisicao, funcionario(codeFuncionarioUtilizador));
			return true;
		});
	}

	/**
	 * Generates the request's document from its document type's active template (a .jrxml in the repository,
	 * TableDocumentosTemplates, or else the batch template), filled with the request's and the student's data,
	 * and stores the PDF as the request's document (replacing the previous one).
	 */
	public FlowActionResult<Boolean> regerarDocumentoAutomaticoRequisicao(final Long numberRequisicao, final IDocumentRepositoryManager repositoryManager,
			final boolean documentoAutomatico) throws FlowException {
		return executar("gerar o documento da requisição", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canCarregarDocumentosRequisicao(requisicao, documentoAutomatico))
				throw recusa("Não pode gerar o documento da requisição n.º %d.", numberRequisicao);
			IDocumentRepositoryManager repositorio = repositorio(repositoryManager);
			JasperReport modelo = compilarModelo(modeloDocumento(requisicao.getTableDocumentos(), repositorio, false), requisicao.getTableDocumentos());
			gerarDocumento(requisicao, modelo, repositorio);
			tomarPosseSeLivre(requisicao, funcionario(codeFuncionarioUtilizador));
			return true;
		});
	}

	/**
	 * Batch generation for one student's school year: the request of that document for the student and year is
	 * reused (or an order and a request are created), its document is generated from the template given (else
	 * the document type's batch template, else its active template) and the request is concluded (or awaits a
	 * personal certification).
	 */
	public FlowActionResult<Boolean> processaPedidoDocumentoAutomatico(final Histalun histalun, final TableDocumentos documento,
			final DocumentRepositoryEntry templateEntry) throws FlowException {
		return executar("gerar o documento em lote", () -> {
			if (histalun == null || documento == null)
				throw recusa("Falta o aluno ou o documento a gerar.");
			TableDocumentos tipo = siges.getDocumentos().getTableDocumentosDataSet().get(documento.getCodeDocumento());
			if (tipo == null)
				throw recusa("O documento %d não existe.", documento.getCodeDocumento());
			IDocumentRepositoryManager repositorio = repositorio(null);
			JasperReport modelo = compilarModelo(templateEntry != null && templateEntry.getBytes() != null ? templateEntry.getBytes()
					: modeloDocumento(tipo, repositorio, true), tipo);
			Funcionarios funcionario = funcionario(codeFuncionarioUtilizador);
			Alunos aluno = histalun.getAlunos();
			if (aluno == null)
				aluno = siges.getCSE().getAlunosDataSet().get(new AlunosId(histalun.getId().getCodeCurso(), histalun.getId().getCodeAluno()));
			RequisicaoDocumentos requisicao = requisicaoGeradaEmLote(aluno, tipo, histalun.getId().getCodeLectivo());
			if (requisicao == null)
				requisicao = criarRequisicaoEmLote(aluno, histalun, tipo, funcionario);
			gerarDocumento(requisicao, modelo, repositorio);
			Long situacao = situacao(requisicao);
			if (DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(situacao) || DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(situacao)) {
				Long destino = certificacaoPessoal(requisicao) ? DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO : DocumentosConstants.SITUACAO_CONCLUIDO;
				if (certificacaoInstitucional(requisicao))
					certificarFicheiros(requisicao, repositorio);
				mudarSituacao(requisicao, destino, funcionario);
				registarObservacao(requisicao, "Documento gerado em lote.", "N", null, funcionario, "CL");
			} else if (certificacaoInstitucional(requisicao))
				certificarFicheiros(requisicao, repositorio);
			return true;
		});
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Signatures */
	/* ------------------------------------------------------------------------------------------------ */

	/**
	 * The employee certifies (signs) the document of a request awaiting certification
	 * (canAssinarPessoalmenteRequisicaoDocumento): the signed copy given, or the document signed here, replaces
	 * the stored file, pending signature requests are concluded and the request is concluded.
	 */
	public FlowActionResult<Boolean> assinarPessoalmenteRequisicaoDocumento(final RequisicaoDocumentos requisicaoDocumento,
			final IDocumentRepositoryManager repositoryManager, final DocumentRepositoryEntry docSigned, final Long codFuncionario) throws FlowException {
		return executar("certificar o documento", () -> {
			RequisicaoDocumentos requisicao = requisicao(requisicaoDocumento == null ? null : requisicaoDocumento.getNumberRequisicao());
			if (!getDocumentosRules().canAssinarPessoalmenteRequisicaoDocumento(requisicao, assinantes(requisicao.getTableDocumentos())))
				throw recusa("Não pode certificar o documento da requisição n.º %d.", requisicao.getNumberRequisicao());
			if (requisicao.getIdDocumentoDigital() == null)
				throw recusa("A requisição n.º %d não tem nenhum documento para certificar.", requisicao.getNumberRequisicao());
			certificarFicheiro(repositorio(repositoryManager), requisicao.getIdDocumentoDigital(), docSigned);
			Funcionarios funcionario = funcionario(codFuncionario);
			concluirPedidosAssinatura(requisicao);
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_CONCLUIDO, funcionario);
			registarObservacao(requisicao, null, "N", null, funcionario, "CC");
			return true;
		});
	}

	/**
	 * The employee certifies one of the documents of a request with several
	 * (canAssinarPessoalmenteRequisicaoDocumento); once every document is certified the request is concluded.
	 */
	public FlowActionResult<Boolean> assinarPessoalmenteDocumentoRequisicao(final RequisicaoDocumentosDoc documentoRequisicao,
			final RequisicaoDocumentos requisicaoDocumento, final IDocumentRepositoryManager repositoryManager, final DocumentRepositoryEntry docSigned)
			throws FlowException {
		return executar("certificar o documento", () -> {
			RequisicaoDocumentos requisicao = requisicao(requisicaoDocumento == null ? null : requisicaoDocumento.getNumberRequisicao());
			RequisicaoDocumentosDoc documento = documentoRequisicao == null || documentoRequisicao.getId() == null ? null
					: RequisicaoDocumentosDoc.getDataSetInstance().get(documentoRequisicao.getId());
			if (documento == null || !requisicao.getNumberRequisicao().equals(documento.getRequisicaoDocumentos().getNumberRequisicao()))
				throw recusa("O documento não pertence à requisição n.º %d.", requisicao.getNumberRequisicao());
			if (!getDocumentosRules().canAssinarPessoalmenteRequisicaoDocumento(requisicao, assinantes(requisicao.getTableDocumentos())))
				throw recusa("Não pode certificar os documentos da requisição n.º %d.", requisicao.getNumberRequisicao());
			if (documento.getIdDocDigital() == null)
				throw recusa("O documento «%s» não tem ficheiro para certificar.", texto(documento.getTitulo()));
			IDocumentRepositoryManager repositorio = repositorio(repositoryManager);
			certificarFicheiro(repositorio, documento.getIdDocDigital(), docSigned);
			if (todosCertificados(requisicao, repositorio)) {
				Funcionarios funcionario = funcionario(codeFuncionarioUtilizador);
				concluirPedidosAssinatura(requisicao);
				mudarSituacao(requisicao, DocumentosConstants.SITUACAO_CONCLUIDO, funcionario);
				registarObservacao(requisicao, null, "N", null, funcionario, "CC");
			}
			return true;
		});
	}

	/**
	 * Ends a signing round made outside (the signed file given, or already stored): once every document of the
	 * request awaiting certification carries the signature, the request is concluded.
	 */
	public FlowActionResult<Boolean> finalizarProcessoAssinaturaRequisicao(final RequisicaoDocumentos requisicaoDocumento, final Long codFuncionario,
			final DocumentRepositoryEntry docSigned) throws FlowException {
		return executar("finalizar a assinatura do documento", () -> {
			RequisicaoDocumentos requisicao = requisicao(requisicaoDocumento == null ? null : requisicaoDocumento.getNumberRequisicao());
			if (!aguardaCertificacao(requisicao))
				throw recusa("A requisição n.º %d não aguarda certificação.", requisicao.getNumberRequisicao());
			IDocumentRepositoryManager repositorio = repositorio(null);
			boolean assinado = docSigned != null && docSigned.getBytes() != null;
			if (assinado) {
				assinado = certificado(docSigned.getBytes());
				for (Long id : ficheiros(requisicao))
					if (!id.equals(requisicao.getIdDocumentoDigital())) {
						DocumentRepositoryEntry ficheiro = repositorio.getDocument(id);
						assinado &= ficheiro != null && certificado(ficheiro.getBytes());
					}
			} else
				assinado = todosCertificados(requisicao, repositorio);
			if (!assinado)
				throw recusa("O documento da requisição n.º %d ainda não está assinado.", requisicao.getNumberRequisicao());
			if (docSigned != null && docSigned.getBytes() != null) {
				Long id = guardarFicheiro(repositorio, requisicao.getIdDocumentoDigital(), docSigned, "Documento da requisição n.º " + requisicao.getNumberRequisicao());
				if (requisicao.getIdDocumentoDigital() == null) {
					requisicao.setIdDocumentoDigital(id);
					siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
					registarDocumento(requisicao, id, requisicao.getTableDocumentos().getTitulo());
				}
			}
			Funcionarios funcionario = funcionario(codFuncionario);
			concluirPedidosAssinatura(requisicao);
			mudarSituacao(requisicao, DocumentosConstants.SITUACAO_CONCLUIDO, funcionario);
			registarObservacao(requisicao, null, "N", null, funcionario, "CC");
			return true;
		});
	}

	/**
	 * Asks an employee to sign the request's document (canPedirAssinarDocumento): a pending signature request,
	 * the request's new situation (signature requested) and a mail to the signer.
	 */
	public FlowActionResult<Boolean> efetuarPedidoAssinatura(final Long numberRequisicao, final long codeFuncionario,
			final Map<String, String> stageMessages) throws FlowException {
		return executar("pedir a assinatura do documento", () -> {
			RequisicaoDocumentos requisicao = requisicao(numberRequisicao);
			if (!getDocumentosRules().canPedirAssinarDocumento(requisicao))
				throw recusa("Não pode pedir a assinatura do documento da requisição n.º %d.", numberRequisicao);
			if (ficheiros(requisicao).isEmpty())
				throw recusa("A requisição n.º %d não tem nenhum documento para assinar.", numberRequisicao);
			Funcionarios assinante = funcionarioAtivo(codeFuncionario);
			PedidoAssinaturaDocumento pedido = new PedidoAssinaturaDocumento();
			pedido.setRequisicaoDocumentos(requisicao);
			pedido.setFuncionarios(assinante);
			pedido.setDatePedido(new Date());
			pedido.setEstado(PEDIDO_ASSINATURA_PENDENTE);
			PedidoAssinaturaDocumento.getDataSetInstance().insert(pedido);
			if (!DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO.equals(situacao(requisicao)))
				mudarSituacao(requisicao, DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO, funcionario(codeFuncionarioUtilizador));
			String email = assinante.getIndividuo() == null ? null : ConsentsSIGES.getAllowedEmailForIndividuo(assinante.getIndividuo());
			if (StringUtils.isNotBlank(email)) {
				String assunto = stageMessages == null || StringUtils.isBlank(stageMessages.get("pedirAssinatura")) ? "Pedido de assinatura"
						: stageMessages.get("pedirAssinatura");
				String corpo = "<p>Foi-lhe pedida a assinatura do documento " + texto(requisicao.getTableDocumentos().getTitulo()) + " da requisição n.º "
						+ numberRequisicao + ", pedida por " + requerente(requisicao) + ".</p><p>O documento aguarda a sua assinatura no DOCUMENTOSnet.</p>";
				BulkMailPersistentPool.getPool().addAction(new MailAction(email, "DOCUMENTOSnet - " + assunto, corpo, MailType.HTML));
			}
			return true;
		});
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Petitions */
	/* ------------------------------------------------------------------------------------------------ */

	/**
	 * Registers a petition and the documents delivered with it, inside the caller's transaction (nothing is
	 * committed or rolled back here): submitted, or awaiting payment when it has a value (debited on the
	 * requester's open account, item of origin 5), with its first history row.
	 */
	public FlowActionResult<RegistoRequerimento> registarRequerimento(final Requerimento requerimento, final List<RequerimentoDocs> documentos,
			final String codeFuncionario) throws FlowException {
		return executar("registar o requerimento", () -> {
			if (requerimento == null || requerimento.getTableRequerimento() == null)
				throw recusa("O requerimento não tem tipo.");
			if (requerimento.getIdRequerimento() != null && siges.getDocumentos().getRequerimentoDataSet().get(requerimento.getIdRequerimento()) != null)
				throw recusa("O requerimento n.º %d já está registado.", requerimento.getIdRequerimento());
			TableRequerimento tipo = requerimento.getTableRequerimento();
			Requerente requerente = requerente(requerimento);
			if (requerimento.getValor() == null)
				requerimento.setValor(tipo.getValor());
			BigDecimal valor = nvl(requerimento.getValor());
			Contascorrentes conta = null;
			if (valor.signum() > 0) {
				conta = contaAberta(requerimento.getContascorrentes(), requerente.aluno, requerente.aluno == null ? requerente.funcionario : null);
				if (conta == null)
					throw recusa("Não existe uma conta corrente aberta onde debitar o valor do requerimento.");
				requerimento.setContascorrentes(conta);
			}
			if (requerimento.getDateRequerimento() == null)
				requerimento.setDateRequerimento(new Date());
			if (requerimento.getSuspActInsc() == null)
				requerimento.setSuspActInsc("S".equals(tipo.getSuspActInsc()) ? "S" : "N");
			requerimento.setTableRequerimentoSit(situacaoRequerimento(valor.signum() > 0 ? DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO
					: DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO));
			siges.getDocumentos().getRequerimentoDataSet().insert(requerimento);
			if (documentos != null)
				for (RequerimentoDocs documento : documentos) {
					documento.setRequerimento(requerimento);
					siges.getDocumentos().getRequerimentoDocsDataSet().insert(documento);
				}
			registarHistorico(requerimento, null, requerimento.getTableRequerimentoSit(), funcionario(numero(codeFuncionario)), requerente);
			if (valor.signum() > 0) {
				Date vencimento = new Date();
				if (tipo.getLimiteDiasPag() != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, tipo.getLimiteDiasPag().intValue());
					vencimento = calendar.getTime();
				}
				debitar(conta, valor, "Requerimento n.º " + requerimento.getIdRequerimento() + " - " + texto(tipo.getDescRequerimento()), tipo.getTableEmolume(),
						ORIGEM_REQUERIMENTO, requerimento.getIdRequerimento(), vencimento);
			}
			return new RegistoRequerimento(requerimento);
		});
	}

	/**
	 * The PDF receipt of a registered petition ("A" a student's, with the course; "D" a teacher's): number,
	 * date, type, requester, reason, value, situation and documents (template
	 * reports/comprovativoRequerimento.jrxml).
	 */
	public FlowActionResult<CriaComprovativoRequerimentoResult> criaComprovativoRequerimento(final String perfil, final Requerimento requerimento,
			final Long codeCurso) throws FlowException {
		return executar("criar o comprovativo do requerimento", () -> {
			Requerimento registado = requerimento == null || requerimento.getIdRequerimento() == null ? null
					: siges.getDocumentos().getRequerimentoDataSet().get(requerimento.getIdRequerimento());
			if (registado == null)
				throw recusa("O requerimento não está registado.");
			Requerente requerente = requerente(registado);
			String identificacao = "";
			if ("A".equals(perfil) && requerente.aluno != null) {
				Cursos curso = codeCurso == null ? requerente.aluno.getCursos() : siges.getCSE().getCursosDataSet().get(codeCurso);
				identificacao = "Aluno n.º " + requerente.aluno.getId().getCodeAluno()
						+ (curso == null ? "" : ", curso " + curso.getCodeCurso() + " - " + texto(curso.getNameCurso()));
			} else if (requerente.funcionario != null)
				identificacao = ("F".equals(registado.getPerfil()) ? "Funcionário n.º " : "Docente n.º ") + requerente.funcionario.getCodeFuncionario();
			else if (requerente.candidato != null)
				identificacao = "Candidato n.º " + requerente.candidato.getId().getCodeCandidato();
			StringBuilder documentos = new StringBuilder();
			for (RequerimentoDocs documento : siges.getDocumentos().getRequerimentoDocsDataSet().query()
					.equals("requerimento", String.valueOf(registado.getIdRequerimento())).asList())
				documentos.append(documentos.length() == 0 ? "" : "\n").append(documento.getTableRequerimentoDocs() == null ? "Documento"
						: texto(documento.getTableRequerimentoDocs().getDescDocumento())).append(documento.getIdDocumento() == null ? " (por entregar)" : " (entregue)");
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("NR_REQUERIMENTO", String.valueOf(registado.getIdRequerimento()));
			parametros.put("DATA", dataHora(registado.getDateRequerimento()));
			parametros.put("TIPO", texto(registado.getTableRequerimento().getDescRequerimento()));
			parametros.put("REQUERENTE", registado.getIndividuo() == null ? "" : texto(nome(registado.getIndividuo().getNameCompleto(), registado.getIndividuo().getNome())));
			parametros.put("IDENTIFICACAO", identificacao);
			parametros.put("MOTIVO", texto(registado.getMotivo()));
			parametros.put("VALOR", euros(nvl(registado.getValor())));
			parametros.put("SITUACAO", texto(registado.getTableRequerimentoSit().getDescSituacao()));
			parametros.put("DOCUMENTOS", documentos.length() == 0 ? "Nenhum" : documentos.toString());
			DocumentResponseReportImpl comprovativo = new DocumentResponseReportImpl("comprovativoRequerimento" + registado.getIdRequerimento(),
					ReportExportFormat.PDF);
			comprovativo.getReport().setTemplatePath(TEMPLATE_COMPROVATIVO_REQUERIMENTO);
			comprovativo.getReport().setParameters(parametros);
			// Generated now, so a failure shows here; the report keeps the PDF for every later write
			comprovativo.writeData(new ByteArrayOutputStream());
			return new CriaComprovativoRequerimentoResult(comprovativo);
		});
	}

	/**
	 * The requester (the one profile given: student, candidate, or teacher/employee) cancels a petition of his
	 * (canCancelarRequerimento); unpaid items are annulled.
	 */
	public FlowActionResult<Boolean> cancelarRequerimento(final Long idRequerimento, final String motivo, final Long docObsId, final String publico,
			final Long codeDocente, final Long codeCurso, final Long codeAluno, final Long codeFuncionario, final String codeLectivo,
			final Long codeCandidato) throws FlowException {
		return executar("cancelar o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			Requerente requerente = requerente(codeCurso, codeAluno, codeFuncionario != null ? codeFuncionario : codeDocente, codeLectivo, codeCandidato);
			verificarRequerente(requerimento, requerente);
			if (!getDocumentosRules().canCancelarRequerimento(requerimento))
				throw recusa("O requerimento não pode ser cancelado na situação atual.");
			mudarSituacao(requerimento, DocumentosConstants.SIT_REQUERIMENTO_CANCELADO, null, requerente);
			registarObservacao(requerimento, motivo, publico == null ? "S" : publico, docObsId, null);
			anularNaoPagos(ORIGEM_REQUERIMENTO, idRequerimento);
			return true;
		});
	}

	/** The requester resubmits an invalid petition of his with a new reason: submitted again (or awaiting payment). */
	public FlowActionResult<Boolean> ressubmeterRequerimento(final Long idRequerimento, final String motivo, final Long docObsId, final Long codeCurso,
			final Long codeAluno, final Long codeFuncionario, final String codeLectivo, final Long codeCandidato) throws FlowException {
		return executar("ressubmeter o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			Requerente requerente = requerente(codeCurso, codeAluno, codeFuncionario, codeLectivo, codeCandidato);
			verificarRequerente(requerimento, requerente);
			if (!DocumentosConstants.SIT_REQUERIMENTO_INVALIDO.equals(requerimento.getTableRequerimentoSit().getCodeSituacao()))
				throw recusa("Só um requerimento inválido pode ser ressubmetido.");
			if (StringUtils.isNotBlank(motivo))
				requerimento.setMotivo(motivo.trim());
			Long destino = emDivida(itens(ORIGEM_REQUERIMENTO, idRequerimento)).signum() > 0 ? DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO
					: DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO;
			mudarSituacao(requerimento, destino, null, requerente);
			registarObservacao(requerimento, StringUtils.isBlank(motivo) ? null : "Ressubmetido: " + motivo.trim(), "S", docObsId, null);
			return true;
		});
	}

	/** Starts processing a submitted petition (canProcessarRequerimento); the employee takes it if no one has. */
	public FlowActionResult<Boolean> processarRequerimento(final Long idRequerimento, final String observacao, final Long docObsId, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("processar o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (!getDocumentosRules().canProcessarRequerimento(requerimento))
				throw recusa("O requerimento não pode ser processado na situação atual.");
			decidirRequerimento(requerimento, DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO, observacao, docObsId, publico, codeFuncionario);
			return true;
		});
	}

	/** Invalidates a petition (canInvalidarRequerimento); the requester may resubmit it. */
	public FlowActionResult<Boolean> invalidarRequerimento(final Long idRequerimento, final String observacao, final Long docObsId, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("invalidar o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (!getDocumentosRules().canInvalidarRequerimento(requerimento))
				throw recusa("O requerimento não pode ser invalidado na situação atual.");
			decidirRequerimento(requerimento, DocumentosConstants.SIT_REQUERIMENTO_INVALIDO, observacao, docObsId, publico, codeFuncionario);
			return true;
		});
	}

	/** Grants a petition in processing (canDeferirRequerimento). */
	public FlowActionResult<Boolean> deferirRequerimento(final Long idRequerimento, final String observacao, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("deferir o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (!getDocumentosRules().canDeferirRequerimento(requerimento))
				throw recusa("O requerimento não pode ser deferido na situação atual.");
			decidirRequerimento(requerimento, DocumentosConstants.SIT_REQUERIMENTO_DEFERIDO, observacao, null, publico, codeFuncionario);
			return true;
		});
	}

	/** Refuses a petition in processing (canIndeferirRequerimento). */
	public FlowActionResult<Boolean> indeferirRequerimento(final Long idRequerimento, final String observacao, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("indeferir o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (!getDocumentosRules().canIndeferirRequerimento(requerimento))
				throw recusa("O requerimento não pode ser indeferido na situação atual.");
			decidirRequerimento(requerimento, DocumentosConstants.SIT_REQUERIMENTO_INDEFERIDO, observacao, null, publico, codeFuncionario);
			return true;
		});
	}

	/** The employee takes the petition (canTomarPosseRequerimento, with the employees allowed for its type). */
	public FlowActionResult<Boolean> tomarPosseRequerimento(final Long idRequerimento, final String codFuncionario, final String observacao,
			final Long docObsId, final String publico) throws FlowException {
		return executar("tomar posse do requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			StringBuilder permitidos = new StringBuilder();
			for (TableRequerimentoFunc permitido : siges.getDocumentos().getTableRequerimentoFuncDataSet().query()
					.equals("tableRequerimento", String.valueOf(requerimento.getTableRequerimento().getCodeRequerimento())).asList())
				permitidos.append(permitido.getFuncionarios().getCodeFuncionario()).append(',');
			if (!getDocumentosRules().canTomarPosseRequerimento(idRequerimento, permitidos.length() == 0 ? null : permitidos.toString(), codFuncionario))
				throw recusa("Não pode tomar posse do requerimento n.º %d.", idRequerimento);
			Funcionarios funcionario = funcionario(numero(codFuncionario));
			if (funcionario == null)
				throw recusa("O utilizador não é um funcionário.");
			requerimento.setFuncionarios(funcionario);
			siges.getDocumentos().getRequerimentoDataSet().update(requerimento);
			registarObservacao(requerimento, observacao, publico, docObsId, funcionario);
			return true;
		});
	}

	/** Hands the petition to another (active) employee (canDelegarRequerimento). */
	public FlowActionResult<Boolean> delegarRequerimentoDocumento(final Long idRequerimento, final Long codeFuncionarioDelegar) throws FlowException {
		return executar("delegar o requerimento", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (!getDocumentosRules().canDelegarRequerimento(idRequerimento))
				throw recusa("Não pode delegar o requerimento n.º %d.", idRequerimento);
			requerimento.setFuncionarios(funcionarioAtivo(codeFuncionarioDelegar));
			siges.getDocumentos().getRequerimentoDataSet().update(requerimento);
			return true;
		});
	}

	/** Switches the petition's suspension of enrolment acts on or off, with when and by whom. */
	public FlowActionResult<Boolean> alterarSuspensaoActoInscricao(final Long idRequerimento, final String codeFuncionario) throws FlowException {
		return executar("alterar a suspensão dos atos de inscrição", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			requerimento.setSuspActInsc("S".equals(requerimento.getSuspActInsc()) ? "N" : "S");
			requerimento.setSuspActInscData(new Date());
			requerimento.setSuspActInscUser(codeFuncionario);
			siges.getDocumentos().getRequerimentoDataSet().update(requerimento);
			return true;
		});
	}

	/** Adds an observation written by the employee to a petition. */
	public FlowActionResult<Boolean> adicionarObsRequerimento(final Long idRequerimento, final String observacao, final String publico,
			final String codeFuncionario) throws FlowException {
		return executar("adicionar a observação", () -> {
			Requerimento requerimento = requerimento(idRequerimento);
			if (StringUtils.isBlank(observacao))
				throw recusa("A observação está vazia.");
			registarObservacao(requerimento, observacao, publico, null, funcionario(numero(codeFuncionario)));
			return true;
		});
	}

	/** Stores the file that supports the granting of a petition and attaches it (a public observation). */
	public FlowActionResult<Boolean> carregarDocumentoDeferimento(final Long idRequerimento, final IDocumentRepositoryManager repositoryManager,
			final DocumentRepositoryEntry ficheiro) throws FlowException {
		return executar("carregar o documento do deferimento", () -> {
			anexarDecisao(idRequerimento, repositoryManager, ficheiro, DocumentosConstants.SIT_REQUERIMENTO_DEFERIDO, "Documento do deferimento");
			return true;
		});
	}

	/** Stores the file that supports the refusal of a petition and attaches it (a public observation). */
	public FlowActionResult<Boolean> carregarDocumentoIndeferimento(final Long idRequerimento, final IDocumentRepositoryManager repositoryManager,
			final DocumentRepositoryEntry ficheiro) throws FlowException {
		return executar("carregar o documento do indeferimento", () -> {
			anexarDecisao(idRequerimento, repositoryManager, ficheiro, DocumentosConstants.SIT_REQUERIMENTO_INDEFERIDO, "Documento do indeferimento");
			return true;
		});
	}

	/** The requester delivers the file of one of the petition's documents (RequerimentoDocs), while it may still change. */
	public FlowActionResult<Boolean> carregarDocumentoRequerimento(final Long idReqtoDocs, final IDocumentRepositoryManager repositoryManager,
			final DocumentRepositoryEntry ficheiro) throws FlowException {
		return executar("carregar o documento do requerimento", () -> {
			RequerimentoDocs documento = documentoRequerimento(idReqtoDocs);
			if (ficheiro == null || ficheiro.getBytes() == null || ficheiro.getBytes().length == 0)
				throw recusa("O ficheiro está vazio.");
			Long id = guardarFicheiro(repositorio(repositoryManager), documento.getIdDocumento(), ficheiro,
					"Documento do requerimento n.º " + documento.getRequerimento().getIdRequerimento());
			documento.setIdDocumento(id);
			siges.getDocumentos().getRequerimentoDocsDataSet().update(documento);
			return true;
		});
	}

	/** Removes the file of one of the petition's documents, while it may still change. */
	public FlowActionResult<Boolean> eliminarDocumentoRequerimento(final Long idReqtoDocs, final IDocumentRepositoryManager repositoryManager)
			throws FlowException {
		return executar("eliminar o documento do requerimento", () -> {
			RequerimentoDocs documento = documentoRequerimento(idReqtoDocs);
			Long id = documento.getIdDocumento();
			if (id == null)
				throw recusa("O documento não tem ficheiro.");
			documento.setIdDocumento(null);
			siges.getDocumentos().getRequerimentoDocsDataSet().update(documento);
			repositorio(repositoryManager).deleteDocument(id);
			return true;
		});
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Configuration */
	/* ------------------------------------------------------------------------------------------------ */

	/** Stores a batch template (.jrxml) for a document template (TableDocumentosTemplates id). */
	public FlowActionResult<Boolean> carregarTemplateGeracaoLote(final Long idTemplate, final IDocumentRepositoryManager repositoryManager,
			final DocumentRepositoryEntry ficheiro) throws FlowException {
		return executar("carregar o modelo", () -> {
			TableDocumentosTemplates template = template(idTemplate);
			if (!getDocumentosRules().canCarregarTemplateGeracaoLoteDocumento(template.getTableDocumentos().getCodeDocumento()))
				throw recusa("Não pode carregar modelos para o documento «%s».", texto(template.getTableDocumentos().getTitulo()));
			guardarTemplate(template, repositorio(repositoryManager), ficheiro);
			return true;
		});
	}

	/** Deletes a document template and its file (TableDocumentosTemplates id). */
	public FlowActionResult<Boolean> apagarTemplateGeracaoLote(final Long idTemplate, final IDocumentRepositoryManager repositoryManager)
			throws FlowException {
		return executar("apagar o modelo", () -> {
			TableDocumentosTemplates template = template(idTemplate);
			if (!getDocumentosRules().canApagarTemplateLote(template))
				throw recusa("Não pode apagar o modelo «%s».", texto(template.getTitulo()));
			Long ficheiro = template.getTemplateId();
			TableDocumentosTemplates.getDataSetInstance().delete(String.valueOf(idTemplate));
			if (ficheiro != null)
				repositorio(repositoryManager).deleteDocument(ficheiro);
			return true;
		});
	}

	/** Sets the employees who may sign a document type to exactly those codes. */
	public FlowActionResult<Boolean> tratamentoFuncionariosAssinarDocumentos(final String codeDocumento, final StringArray codes) throws FlowException {
		return executar("guardar os funcionários que assinam o documento", () -> {
			TableDocumentos documento = documento(codeDocumento);
			List<Funcionarios> funcionarios = funcionarios(codes);
			IDataSet<TableDocumentosFuncAssinar> dataSet = TableDocumentosFuncAssinar.getDataSetInstance();
			for (TableDocumentosFuncAssinar linha : dataSet.query().equals("tableDocumentos", codeDocumento).asList())
				dataSet.delete(String.valueOf(linha.getId()));
			for (Funcionarios funcionario : funcionarios) {
				TableDocumentosFuncAssinar linha = new TableDocumentosFuncAssinar();
				linha.setTableDocumentos(documento);
				linha.setFuncionarios(funcionario);
				dataSet.insert(linha);
			}
			return true;
		});
	}

	/** Sets the employees who may take the requests of a document type to exactly those codes. */
	public FlowActionResult<Boolean> tratamentoFuncionariosTomarPosseDocumentos(final String codeDocumento, final StringArray codes)
			throws FlowException {
		return executar("guardar os funcionários que tomam posse do documento", () -> {
			TableDocumentos documento = documento(codeDocumento);
			List<Funcionarios> funcionarios = funcionarios(codes);
			IDataSet<TableDocumentosFuncionarios> dataSet = siges.getDocumentos().getTableDocumentosFuncionariosDataSet();
			for (TableDocumentosFuncionarios linha : dataSet.query().equals("tableDocumentos", codeDocumento).asList())
				dataSet.delete(String.valueOf(linha.getId()));
			for (Funcionarios funcionario : funcionarios) {
				TableDocumentosFuncionarios linha = new TableDocumentosFuncionarios();
				linha.setTableDocumentos(documento);
				linha.setFuncionarios(funcionario);
				dataSet.insert(linha);
			}
			return true;
		});
	}

	/** Sets the employees who may take the petitions of a type to exactly those codes. */
	public FlowActionResult<Boolean> tratamentoFuncionariosTomarPosseRequerimentos(final String codeRequerimento, final StringArray codes)
			throws FlowException {
		return executar("guardar os funcionários que tomam posse do requerimento", () -> {
			TableRequerimento tipo = numero(codeRequerimento) == null ? null : siges.getDocumentos().getTableRequerimentoDataSet().get(numero(codeRequerimento));
			if (tipo == null)
				throw recusa("O tipo de requerimento %s não existe.", codeRequerimento);
			List<Funcionarios> funcionarios = funcionarios(codes);
			IDataSet<TableRequerimentoFunc> dataSet = siges.getDocumentos().getTableRequerimentoFuncDataSet();
			for (TableRequerimentoFunc linha : dataSet.query().equals("tableRequerimento", codeRequerimento).asList())
				dataSet.delete(String.valueOf(linha.getId()));
			for (Funcionarios funcionario : funcionarios) {
				TableRequerimentoFunc linha = new TableRequerimentoFunc();
				linha.setTableRequerimento(tipo);
				linha.setFuncionarios(funcionario);
				dataSet.insert(linha);
			}
			return true;
		});
	}

	/** Sets the student types for which a document type is available to exactly those codes. */
	public FlowActionResult<Boolean> tratamentoTiposAlunosDocumentos(final String codeDocumento, final StringArray tipos) throws FlowException {
		return executar("guardar os tipos de aluno do documento", () -> {
			TableDocumentos documento = documento(codeDocumento);
			List<TableTipalu> tiposAluno = new ArrayList<TableTipalu>();
			for (String codigo : codigos(tipos)) {
				TableTipalu tipoAluno = numero(codigo) == null ? null : siges.getCSE().getTableTipaluDataSet().get(numero(codigo));
				if (tipoAluno == null)
					throw recusa("O tipo de aluno %s não existe.", codigo);
				tiposAluno.add(tipoAluno);
			}
			IDataSet<TableDocumentosTipalu> dataSet = TableDocumentosTipalu.getDataSetInstance();
			for (TableDocumentosTipalu linha : dataSet.query().equals("tableDocumentos", codeDocumento).asList())
				dataSet.delete(String.valueOf(linha.getId()));
			for (TableTipalu tipoAluno : tiposAluno) {
				TableDocumentosTipalu linha = new TableDocumentosTipalu();
				linha.setTableDocumentos(documento);
				linha.setTableTipalu(tipoAluno);
				dataSet.insert(linha);
			}
			return true;
		});
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Running an action */
	/* ------------------------------------------------------------------------------------------------ */

	/** The work of an action. */
	private interface Accao<T> {

		T executar() throws Exception;
	}

	/** A refusal: what the rules do not allow; its message is shown to the user. */
	private static class Recusa extends FlowException {

		private static final long serialVersionUID = 1L;

		Recusa(String message) {
			super(message);
		}
	}

	private static Recusa recusa(String mensagem, Object... argumentos) {
		return new Recusa(argumentos.length == 0 ? mensagem : String.format(mensagem, argumentos));
	}

	/**
	 * Runs an action in the thread's session: SUCCESS with its value, or FAILED with the refusal or with the
	 * failure ("Não foi possível ..."). A failed action is undone back to where it began (a savepoint), and the
	 * session forgets what it held, so nothing of it is committed later.
	 */
	@SuppressWarnings("deprecation")
	private <T> FlowActionResult<T> executar(String descricao, Accao<T> accao) {
		Session session = HibernateUtil.getSession();
		Savepoint savepoint = null;
		try {
			session.flush();
			savepoint = session.connection().setSavepoint();
		} catch (Exception e) {
			savepoint = null;
		}
		try {
			T valor = accao.executar();
			session.flush();
			return new FlowActionResult<T>(FlowActionResults.SUCCESS, valor, null);
		} catch (Exception e) {
			boolean recusada = e instanceof Recusa;
			if (savepoint != null)
				try {
					session.connection().rollback(savepoint);
				} catch (Exception ignored) {
					// The savepoint is gone with the transaction: nothing left to undo
				}
			if (!recusada)
				session.clear();
			return new FlowActionResult<T>(FlowActionResults.FAILED, null, recusada ? e : new FlowException("Não foi possível " + descricao + ": " + mensagem(e), e));
		}
	}

	/** The most precise message of a failure and its causes. */
	private static String mensagem(Throwable erro) {
		String mensagem = null;
		for (Throwable causa = erro; causa != null; causa = causa.getCause() == causa ? null : causa.getCause())
			if (StringUtils.isNotBlank(causa.getMessage()))
				mensagem = mensagem == null || !mensagem.contains(causa.getMessage()) ? causa.getMessage() : mensagem;
		return mensagem == null ? erro.getClass().getSimpleName() : mensagem;
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Records */
	/* ------------------------------------------------------------------------------------------------ */

	private RequisicaoDocumentos requisicao(Long numberRequisicao) throws Exception {
		RequisicaoDocumentos requisicao = numberRequisicao == null ? null : getDocumentosRules().getRequisicao(numberRequisicao);
		if (requisicao == null)
			throw recusa("A requisição n.º %s não existe.", numberRequisicao);
		return requisicao;
	}

	private Requerimento requerimento(Long idRequerimento) throws Exception {
		Requerimento requerimento = idRequerimento == null ? null : siges.getDocumentos().getRequerimentoDataSet().get(idRequerimento);
		if (requerimento == null)
			throw recusa("O requerimento n.º %s não existe.", idRequerimento);
		return requerimento;
	}

	private TableDocumentos documento(String codeDocumento) throws Exception {
		TableDocumentos documento = numero(codeDocumento) == null ? null : siges.getDocumentos().getTableDocumentosDataSet().get(numero(codeDocumento));
		if (documento == null)
			throw recusa("O documento %s não existe.", codeDocumento);
		return documento;
	}

	private TableDocumentosTemplates template(Long idTemplate) throws Exception {
		TableDocumentosTemplates template = idTemplate == null ? null : TableDocumentosTemplates.getDataSetInstance().get(idTemplate);
		if (template == null)
			throw recusa("O modelo %s não existe.", idTemplate);
		return template;
	}

	/** A document of a petition whose documents may still change (submitted, awaiting payment or invalid). */
	private RequerimentoDocs documentoRequerimento(Long idReqtoDocs) throws Exception {
		RequerimentoDocs documento = idReqtoDocs == null ? null : siges.getDocumentos().getRequerimentoDocsDataSet().get(idReqtoDocs);
		if (documento == null || documento.getRequerimento() == null)
			throw recusa("O documento %s do requerimento não existe.", idReqtoDocs);
		Long situacao = documento.getRequerimento().getTableRequerimentoSit().getCodeSituacao();
		if (!DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO.equals(situacao) && !DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO.equals(situacao)
				&& !DocumentosConstants.SIT_REQUERIMENTO_INVALIDO.equals(situacao))
			throw recusa("Os documentos do requerimento n.º %d já não podem ser alterados.", documento.getRequerimento().getIdRequerimento());
		return documento;
	}

	/** The employee with that code, or null for none; an unknown code is refused. */
	private Funcionarios funcionario(Long codeFuncionario) throws Exception {
		if (codeFuncionario == null)
			return null;
		Funcionarios funcionario = siges.getCSP().getFuncionariosDataSet().get(codeFuncionario);
		if (funcionario == null)
			throw recusa("O funcionário n.º %d não existe.", codeFuncionario);
		return funcionario;
	}

	private Funcionarios funcionarioAtivo(Long codeFuncionario) throws Exception {
		Funcionarios funcionario = funcionario(codeFuncionario);
		if (funcionario == null)
			throw recusa("Indique o funcionário.");
		if ("N".equals(funcionario.getActivo()))
			throw recusa("O funcionário n.º %d não está ativo.", codeFuncionario);
		return funcionario;
	}

	/** The employees of the codes given (blank and repeated codes are ignored). */
	private List<Funcionarios> funcionarios(StringArray codes) throws Exception {
		List<Funcionarios> result = new ArrayList<Funcionarios>();
		for (String code : codigos(codes)) {
			Funcionarios funcionario = numero(code) == null ? null : funcionario(numero(code));
			if (funcionario == null)
				throw recusa("O funcionário %s não existe.", code);
			result.add(funcionario);
		}
		return result;
	}

	private static Set<String> codigos(StringArray codes) {
		Set<String> result = new LinkedHashSet<String>();
		if (codes != null)
			for (String code : codes)
				if (StringUtils.isNotBlank(code))
					result.add(code.trim());
		return result;
	}

	private TableSituacaoRequisicao situacaoRequisicao(Long code) throws Exception {
		TableSituacaoRequisicao situacao = code == null ? null : siges.getDocumentos().getTableSituacaoRequisicaoDataSet().get(code);
		if (situacao == null)
			throw recusa("A situação de requisição %s não está configurada.", code);
		return situacao;
	}

	private TableRequerimentoSit situacaoRequerimento(Long code) throws Exception {
		TableRequerimentoSit situacao = code == null ? null : siges.getDocumentos().getTableRequerimentoSitDataSet().get(code);
		if (situacao == null)
			throw recusa("A situação de requerimento %s não está configurada.", code);
		return situacao;
	}

	private static Long situacao(RequisicaoDocumentos requisicao) {
		return requisicao.getTableSituacaoRequisicao() == null ? null : requisicao.getTableSituacaoRequisicao().getCodeSituacaoRequisicao();
	}

	private static boolean anulada(RequisicaoDocumentos requisicao) {
		Long situacao = situacao(requisicao);
		return DocumentosConstants.SITUACAO_CANCELADO.equals(situacao) || DocumentosConstants.SITUACAO_INVALIDO.equals(situacao);
	}

	private static boolean aguardaCertificacao(RequisicaoDocumentos requisicao) {
		Long situacao = situacao(requisicao);
		return DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO.equals(situacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO.equals(situacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO.equals(situacao);
	}

	/** The institution of the request's student's course, or null. */
	private static Long instituicao(RequisicaoDocumentos requisicao) {
		return requisicao.getAlunos() == null || requisicao.getAlunos().getCursos() == null ? null : requisicao.getAlunos().getCursos().getTableInstituicId();
	}

	private List<RequisicaoDocumentos> requisicoesPedido(Long idPedido) throws DataSetException {
		return siges.getDocumentos().getRequisicaoDocumentosDataSet().query().equals("pedidoRequisicoes", String.valueOf(idPedido))
				.sortBy("numberRequisicao").asList();
	}

	private static String requerente(RequisicaoDocumentos requisicao) {
		PedidoRequisicoes pedido = requisicao.getPedidoRequisicoes();
		return pedido == null || pedido.getIndividuo() == null ? "" : texto(nome(pedido.getIndividuo().getNameCompleto(), pedido.getIndividuo().getNome()));
	}

	/** The request's situation becomes the new one, with a history row (by the employee, else the student). */
	private void mudarSituacao(RequisicaoDocumentos requisicao, Long novaSituacao, Funcionarios funcionario) throws Exception {
		TableSituacaoRequisicao anterior = requisicao.getTableSituacaoRequisicao();
		TableSituacaoRequisicao nova = situacaoRequisicao(novaSituacao);
		requisicao.setTableSituacaoRequisicao(nova);
		requisicao.setDateActualizacao(new Date());
		siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
		registarHistorico(requisicao, anterior, nova, funcionario);
	}

	private void registarHistorico(RequisicaoDocumentos requisicao, TableSituacaoRequisicao anterior, TableSituacaoRequisicao nova, Funcionarios funcionario)
			throws DataSetException {
		HistAltSitDoc historico = new HistAltSitDoc();
		historico.setDateAlteracao(new Date());
		historico.setRequisicaoDocumentos(requisicao);
		historico.setTableSituacaoRequisicaoByCdSitAnt(anterior);
		historico.setTableSituacaoRequisicaoByCdSitNova(nova);
		if (funcionario != null)
			historico.setFuncionarios(funcionario);
		else
			historico.setAlunos(requisicao.getAlunos());
		siges.getDocumentos().getHistAltSitDocDataSet().insert(historico);
	}

	/** An observation on a request, written when there is a text, a file or an action. */
	private void registarObservacao(RequisicaoDocumentos requisicao, String texto, String publico, Long docObsId, Funcionarios funcionario, String accao)
			throws DataSetException {
		if (StringUtils.isBlank(texto) && docObsId == null && StringUtils.isBlank(accao))
			return;
		RequisicaoDocumentosObs observacao = new RequisicaoDocumentosObs();
		observacao.setData(new Date());
		observacao.setObservacao(StringUtils.isBlank(texto) ? null : texto.trim());
		observacao.setPublico("S".equals(publico) ? "S" : "N");
		observacao.setIdDocumento(docObsId);
		observacao.setAccao(accao == null ? "" : accao);
		observacao.setRequisicaoDocumentos(requisicao);
		observacao.setFuncionarios(funcionario);
		siges.getDocumentos().getRequisicaoDocumentosObsDataSet().insert(observacao);
	}

	/** Refuses a change to a situation that obliges a justification when none is given. */
	private void exigirMotivo(Long situacao, String motivo) throws Exception {
		if (StringUtils.isBlank(motivo) && getSituacoesObrigamJustificacao().contains(situacao))
			throw recusa("A passagem à situação «%s» obriga a indicar o motivo.", texto(situacaoRequisicao(situacao).getDescricao()));
	}

	/** The acting employee takes a request that no one has taken. */
	private void tomarPosseSeLivre(RequisicaoDocumentos requisicao, Funcionarios funcionario) throws DataSetException {
		if (requisicao.getFuncionarios() == null && funcionario != null) {
			requisicao.setFuncionarios(funcionario);
			siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
		}
	}

	/** The existing request of a document for the student and school year (not cancelled or invalid), the latest. */
	private RequisicaoDocumentos requisicaoGeradaEmLote(Alunos aluno, TableDocumentos documento, String codeLectivo) throws DataSetException {
		for (RequisicaoDocumentos requisicao : siges.getDocumentos().getRequisicaoDocumentosDataSet().query()
				.equals("alunos.id.codeCurso", String.valueOf(aluno.getId().getCodeCurso()))
				.equals("alunos.id.codeAluno", String.valueOf(aluno.getId().getCodeAluno()))
				.equals("tableDocumentos", String.valueOf(documento.getCodeDocumento())).equals("codeLectivo", codeLectivo)
				.sortBy("numberRequisicao", SortMode.DESCENDING).asList())
			if (!anulada(requisicao))
				return requisicao;
		return null;
	}

	/** A new order and request (awaiting issue, no value) of the document for the student's school year. */
	private RequisicaoDocumentos criarRequisicaoEmLote(Alunos aluno, Histalun histalun, TableDocumentos documento, Funcionarios funcionario) throws Exception {
		PedidoRequisicoes pedido = new PedidoRequisicoes();
		pedido.setIndividuo(aluno.getIndividuo());
		pedido.setDatePedido(new Date());
		pedido.setPagamentoMb("N");
		pedido.setContascorrentes(contaAberta(null, aluno, null));
		siges.getDocumentos().getPedidoRequisicoesDataSet().insert(pedido);
		RequisicaoDocumentos requisicao = new RequisicaoDocumentos();
		requisicao.setPedidoRequisicoes(pedido);
		requisicao.setTableDocumentos(documento);
		requisicao.setAlunos(aluno);
		requisicao.setHistalun(histalun);
		requisicao.setUrgente("N");
		requisicao.setValor(BigDecimal.ZERO);
		requisicao.setCodigoValidacao(novoCodigoValidacao());
		requisicao.setTableModoEntrega(modoEntrega(documento));
		requisicao.setFuncionarios(funcionario);
		requisicao.setDateActualizacao(new Date());
		requisicao.setTableSituacaoRequisicao(situacaoRequisicao(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO));
		siges.getDocumentos().getRequisicaoDocumentosDataSet().insert(requisicao);
		pedido.getRequisicaoDocumentoses().add(requisicao);
		registarHistorico(requisicao, null, requisicao.getTableSituacaoRequisicao(), funcionario);
		return requisicao;
	}

	/** A delivery mode of the document's group (one that delivers the uploaded file first), else any. */
	private TableModoEntrega modoEntrega(TableDocumentos documento) throws DataSetException {
		List<TableModoEntrega> modos = new ArrayList<TableModoEntrega>();
		if (documento.getTableGrupoDocumentos() != null)
			for (AssocGruposModoEntrega associacao : siges.getDocumentos().getAssocGruposModoEntregaDataSet().query()
					.equals("tableGrupoDocumentos", String.valueOf(documento.getTableGrupoDocumentos().getCodeGrupoDocumento())).asList())
				modos.add(associacao.getTableModoEntrega());
		if (modos.isEmpty())
			modos.addAll(siges.getDocumentos().getTableModoEntregaDataSet().query().sortBy("codeModoEntrega").asList());
		for (TableModoEntrega modo : modos)
			if ("S".equals(modo.getDispUploadDoc()))
				return modo;
		return modos.isEmpty() ? null : modos.get(0);
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Petition records */
	/* ------------------------------------------------------------------------------------------------ */

	/** Who files a petition: a student, a teacher or employee, or a candidate. */
	private static class Requerente {

		private Alunos aluno;

		private Funcionarios funcionario;

		private Candidatos candidato;
	}

	/** The requester of the profile given (student by course and number, employee, or candidate by year and number). */
	private Requerente requerente(Long codeCurso, Long codeAluno, Long codeFuncionario, String codeLectivo, Long codeCandidato) throws Exception {
		Requerente requerente = new Requerente();
		if (codeCurso != null && codeAluno != null) {
			requerente.aluno = siges.getCSE().getAlunosDataSet().get(new AlunosId(codeCurso, codeAluno));
			if (requerente.aluno == null)
				throw recusa("O aluno n.º %d do curso %d não existe.", codeAluno, codeCurso);
		} else if (codeFuncionario != null)
			requerente.funcionario = funcionario(codeFuncionario);
		else if (codeLectivo != null && codeCandidato != null) {
			requerente.candidato = new HibernateDataSet<Candidatos>(Candidatos.class).get(new CandidatosId(codeLectivo, codeCandidato));
			if (requerente.candidato == null)
				throw recusa("O candidato n.º %d de %s não existe.", codeCandidato, codeLectivo);
		} else
			throw recusa("Não foi indicado o requerente.");
		return requerente;
	}

	/** The requester recorded on the petition (perfil and codePerfil: A idAluno, D/F idFuncionario, C idCandidato). */
	private Requerente requerente(Requerimento requerimento) throws DataSetException {
		Requerente requerente = new Requerente();
		if (requerimento.getCodePerfil() == null)
			return requerente;
		String codePerfil = String.valueOf(requerimento.getCodePerfil());
		if ("A".equals(requerimento.getPerfil()))
			requerente.aluno = primeiro(siges.getCSE().getAlunosDataSet().query().equals("idAluno", codePerfil).asList());
		else if ("D".equals(requerimento.getPerfil()) || "F".equals(requerimento.getPerfil()))
			requerente.funcionario = primeiro(siges.getCSP().getFuncionariosDataSet().query().equals("idFuncionario", codePerfil).asList());
		else if ("C".equals(requerimento.getPerfil()))
			requerente.candidato = primeiro(new HibernateDataSet<Candidatos>(Candidatos.class).query().equals("idCandidato", codePerfil).asList());
		return requerente;
	}

	private static <T> T primeiro(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** Refuses a requester who did not file the petition. */
	private static void verificarRequerente(Requerimento requerimento, Requerente requerente) throws Recusa {
		Long codePerfil = requerimento.getCodePerfil();
		boolean dono = requerente.aluno != null && "A".equals(requerimento.getPerfil()) && requerente.aluno.getIdAluno() != null
				&& requerente.aluno.getIdAluno().equals(codePerfil)
				|| requerente.funcionario != null && ("D".equals(requerimento.getPerfil()) || "F".equals(requerimento.getPerfil()))
						&& requerente.funcionario.getIdFuncionario() != null && requerente.funcionario.getIdFuncionario().equals(codePerfil)
				|| requerente.candidato != null && "C".equals(requerimento.getPerfil()) && requerente.candidato.getIdCandidato() != null
						&& requerente.candidato.getIdCandidato().equals(codePerfil);
		if (!dono)
			throw recusa("O requerimento n.º %d não pertence ao utilizador.", requerimento.getIdRequerimento());
	}

	/** An employee's decision on a petition: he takes it if no one has, the new situation, history and observation. */
	private void decidirRequerimento(Requerimento requerimento, Long novaSituacao, String observacao, Long docObsId, String publico, String codeFuncionario)
			throws Exception {
		Funcionarios funcionario = funcionario(numero(codeFuncionario));
		if (requerimento.getFuncionarios() == null && funcionario != null)
			requerimento.setFuncionarios(funcionario);
		mudarSituacao(requerimento, novaSituacao, funcionario, null);
		registarObservacao(requerimento, observacao, publico, docObsId, funcionario);
	}

	/** The petition's situation becomes the new one, with a history row (by the employee, else the requester). */
	private void mudarSituacao(Requerimento requerimento, Long novaSituacao, Funcionarios funcionario, Requerente requerente) throws Exception {
		TableRequerimentoSit anterior = requerimento.getTableRequerimentoSit();
		TableRequerimentoSit nova = situacaoRequerimento(novaSituacao);
		requerimento.setTableRequerimentoSit(nova);
		siges.getDocumentos().getRequerimentoDataSet().update(requerimento);
		registarHistorico(requerimento, anterior, nova, funcionario, requerente);
	}

	private void registarHistorico(Requerimento requerimento, TableRequerimentoSit anterior, TableRequerimentoSit nova, Funcionarios funcionario,
			Requerente requerente) throws DataSetException {
		HistAltSitReq historico = new HistAltSitReq();
		historico.setDateAlteracao(new Date());
		historico.setRequerimento(requerimento);
		historico.setTableRequerimentoSitByCdSitAnt(anterior);
		historico.setTableRequerimentoSitByCdSitNova(nova);
		if (funcionario != null)
			historico.setFuncionariosByCdFuncionario(funcionario);
		else if (requerente != null && requerente.aluno != null)
			historico.setAlunos(requerente.aluno);
		else if (requerente != null && requerente.funcionario != null) {
			if ("F".equals(requerimento.getPerfil()))
				historico.setFuncionariosByCdFuncionario(requerente.funcionario);
			else
				historico.setFuncionariosByCdDocente(requerente.funcionario);
		}
		siges.getDocumentos().getHistAltSitReqDataSet().insert(historico);
	}

	/** An observation on a petition, written when there is a text or a file. */
	private void registarObservacao(Requerimento requerimento, String texto, String publico, Long docObsId, Funcionarios funcionario)
			throws DataSetException {
		if (StringUtils.isBlank(texto) && docObsId == null)
			return;
		RequerimentoObs observacao = new RequerimentoObs();
		observacao.setData(new Date());
		observacao.setObservacao(StringUtils.isBlank(texto) ? null : texto.trim());
		observacao.setPublico("S".equals(publico) ? "S" : "N");
		observacao.setIdDocumento(docObsId);
		observacao.setRequerimento(requerimento);
		observacao.setFuncionarios(funcionario);
		siges.getDocumentos().getRequerimentoObsDataSet().insert(observacao);
	}

	/** Stores the file of a decision (granted or refused petition) and attaches it as a public observation. */
	private void anexarDecisao(Long idRequerimento, IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry ficheiro, Long situacao,
			String descricao) throws Exception {
		Requerimento requerimento = requerimento(idRequerimento);
		if (!situacao.equals(requerimento.getTableRequerimentoSit().getCodeSituacao()))
			throw recusa("O requerimento n.º %d não está %s.", idRequerimento,
					DocumentosConstants.SIT_REQUERIMENTO_DEFERIDO.equals(situacao) ? "deferido" : "indeferido");
		if (ficheiro == null || ficheiro.getBytes() == null || ficheiro.getBytes().length == 0)
			throw recusa("O ficheiro está vazio.");
		Long id = guardarFicheiro(repositorio(repositoryManager), null, ficheiro, descricao + " do requerimento n.º " + idRequerimento);
		registarObservacao(requerimento, descricao + ": " + texto(ficheiro.getFileName()), "S", id, funcionario(codeFuncionarioUtilizador));
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Current-account items */
	/* ------------------------------------------------------------------------------------------------ */

	/**
	 * The open account to debit: the one given when open, else the student's (or the employee's) open account;
	 * null when there is none. An account with no state counts as open.
	 */
	private Contascorrentes contaAberta(Contascorrentes preferida, Alunos aluno, Funcionarios funcionario) throws DataSetException {
		if (preferida != null && !"F".equals(preferida.getEstado()))
			return preferida;
		List<Contascorrentes> contas = new ArrayList<Contascorrentes>();
		if (aluno != null)
			contas = siges.getCXA().getContascorrentesDataSet().query().equals("alunos.id.codeCurso", String.valueOf(aluno.getId().getCodeCurso()))
					.equals("alunos.id.codeAluno", String.valueOf(aluno.getId().getCodeAluno())).sortBy("numberConta", SortMode.DESCENDING).asList();
		else if (funcionario != null)
			contas = siges.getCXA().getContascorrentesDataSet().query().equals("funcionarios", String.valueOf(funcionario.getCodeFuncionario()))
					.sortBy("numberConta", SortMode.DESCENDING).asList();
		for (Contascorrentes conta : contas)
			if (!"F".equals(conta.getEstado()))
				return conta;
		return null;
	}

	/** A new item (the next number of the account) debiting a value. */
	private Itemscc debitar(Contascorrentes conta, BigDecimal valor, String descricao, TableEmolume emolumento, Long tipoIdOrigem, Long idOrigem,
			Date vencimento) throws DataSetException {
		HibernateDataSet<Itemscc> dataSet = new HibernateDataSet<Itemscc>(Itemscc.class);
		Itemscc ultimo = primeiro(dataSet.query().equals("id.numberConta", String.valueOf(conta.getNumberConta()))
				.sortBy("id.itemConta", SortMode.DESCENDING).asList());
		Itemscc item = new Itemscc();
		item.setId(new ItemsccId(conta.getNumberConta(), ultimo == null ? 1L : ultimo.getId().getItemConta() + 1));
		item.setDescItem(descricao.length() > 255 ? descricao.substring(0, 255) : descricao);
		item.setDateVencimento(vencimento);
		item.setVlTotal(valor.setScale(2, RoundingMode.HALF_UP));
		item.setVlPago(BigDecimal.ZERO);
		item.setCodeMoeda("EUR");
		item.setTipoIdOrigem(tipoIdOrigem);
		item.setIdOrigem(idOrigem);
		item.setAnulado("N");
		item.setTableEmolume(emolumento);
		item.setIfinanceira(emolumento == null ? null : emolumento.getIfinanceira());
		return dataSet.insert(item);
	}

	/** The request's own items (once): its document's value, the urgency fee and its own delivery fee. */
	private void debitarRequisicao(RequisicaoDocumentos requisicao, Contascorrentes conta, boolean portesPartilhados, ConfigDocumentos config)
			throws Exception {
		Long nr = requisicao.getNumberRequisicao();
		if (!itens(ORIGEM_REQUISICAO, nr).isEmpty() || valorProprio(requisicao, portesPartilhados).signum() <= 0)
			return;
		if (conta == null)
			throw recusa("Não existe uma conta corrente aberta onde debitar o valor da requisição n.º %d.", nr);
		TableDocumentos documento = requisicao.getTableDocumentos();
		TableEmolume emolumentoTaxas = config == null || config.getCodeEmolumentoTaxas() == null ? documento.getTableEmolumeByCdEmolumento()
				: emolumento(config.getCodeEmolumentoTaxas());
		Date hoje = new Date();
		if (nvl(requisicao.getValor()).signum() > 0)
			debitar(conta, requisicao.getValor(), "Requisição n.º " + nr + " - " + texto(documento.getTitulo()), documento.getTableEmolumeByCdEmolumento(),
					ORIGEM_REQUISICAO, nr, hoje);
		if (nvl(requisicao.getValorTaxaUrgencia()).signum() > 0)
			debitar(conta, requisicao.getValorTaxaUrgencia(), "Taxa de urgência da requisição n.º " + nr, emolumentoTaxas, ORIGEM_REQUISICAO, nr, hoje);
		if (!portesPartilhados && nvl(requisicao.getValorTaxaModoEntrega()).signum() > 0)
			debitar(conta, requisicao.getValorTaxaModoEntrega(), "Taxa do modo de entrega da requisição n.º " + nr, emolumentoTaxas, ORIGEM_REQUISICAO, nr,
					hoje);
	}

	/** What the request itself owes: its value, the urgency fee and (unless shared) its delivery fee. */
	private static BigDecimal valorProprio(RequisicaoDocumentos requisicao, boolean portesPartilhados) {
		return nvl(requisicao.getValor()).add(nvl(requisicao.getValorTaxaUrgencia()))
				.add(portesPartilhados ? BigDecimal.ZERO : nvl(requisicao.getValorTaxaModoEntrega()));
	}

	/**
	 * The order's shared delivery fee: the configured emolument's value once per limDocTxModoEntrega documents
	 * (once for all when there is no limit).
	 */
	private BigDecimal valorPortesPartilhados(ConfigDocumentos config, int documentos) throws DataSetException {
		TableEmolume emolumento = config == null ? null : emolumento(config.getCodeEmolTxModoEntrega());
		if (emolumento == null || documentos == 0)
			return BigDecimal.ZERO;
		long limite = config.getLimDocTxModoEntrega() == null || config.getLimDocTxModoEntrega() <= 0 ? documentos : config.getLimDocTxModoEntrega();
		long vezes = (documentos + limite - 1) / limite;
		return nvl(emolumento.getValor()).multiply(BigDecimal.valueOf(vezes));
	}

	/** The fees of a request that the cart left empty: urgency (when urgent) and delivery mode, when active. */
	private static void preencherTaxas(RequisicaoDocumentos requisicao) {
		TableTaxaUrgencia urgencia = requisicao.getTableTaxaUrgencia();
		if (requisicao.getValorTaxaUrgencia() == null && urgente(requisicao) && urgencia != null && "S".equals(urgencia.getAtivo()))
			requisicao.setValorTaxaUrgencia(taxa(urgencia.getModo(), urgencia.getPercentagem(), urgencia.getValor(), requisicao.getValor()));
		TableTaxaModoEntrega portes = requisicao.getTableModoEntrega() == null ? null : requisicao.getTableModoEntrega().getTableTaxaModoEntrega();
		if (requisicao.getValorTaxaModoEntrega() == null && portes != null && "S".equals(portes.getAtivo()))
			requisicao.setValorTaxaModoEntrega(taxa(portes.getModo(), portes.getPercentagem(), portes.getValor(), requisicao.getValor()));
	}

	private static BigDecimal taxa(String modo, Double percentagem, BigDecimal valor, BigDecimal base) {
		if ("P".equals(modo))
			return percentagem == null ? BigDecimal.ZERO
					: nvl(base).multiply(BigDecimal.valueOf(percentagem)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		return nvl(valor);
	}

	private static boolean urgente(RequisicaoDocumentos requisicao) {
		return "S".equalsIgnoreCase(requisicao.getUrgente()) || "true".equalsIgnoreCase(requisicao.getUrgente());
	}

	private TableEmolume emolumento(Long codeEmolume) throws DataSetException {
		return codeEmolume == null ? null : siges.getCXA().getTableEmolumeDataSet().get(codeEmolume);
	}

	/** The items (not annulled) of an origin. */
	private static List<Itemscc> itens(Long tipoIdOrigem, Long idOrigem) throws DataSetException {
		List<Itemscc> result = new ArrayList<Itemscc>();
		for (Itemscc item : new HibernateDataSet<Itemscc>(Itemscc.class).query().equals("tipoIdOrigem", String.valueOf(tipoIdOrigem))
				.equals("idOrigem", String.valueOf(idOrigem)).asList())
			if (!"S".equals(item.getAnulado()))
				result.add(item);
		return result;
	}

	private static BigDecimal emDivida(List<Itemscc> itens) {
		BigDecimal total = BigDecimal.ZERO;
		for (Itemscc item : itens) {
			BigDecimal falta = nvl(item.getVlTotal()).subtract(nvl(item.getVlPago()));
			if (falta.signum() > 0)
				total = total.add(falta);
		}
		return total;
	}

	/** What is still owed for a request: its items, and the order's shared delivery fee when it shares it. */
	private static BigDecimal emDivida(RequisicaoDocumentos requisicao, boolean portesPartilhados) throws DataSetException {
		BigDecimal total = emDivida(itens(ORIGEM_REQUISICAO, requisicao.getNumberRequisicao()));
		if (portesPartilhados)
			total = total.add(emDivida(itens(ORIGEM_PORTES_PEDIDO, requisicao.getPedidoRequisicoes().getIdPedido())));
		return total;
	}

	/** Annuls the items of an origin that nothing was paid of. */
	private static void anularNaoPagos(Long tipoIdOrigem, Long idOrigem) throws DataSetException {
		HibernateDataSet<Itemscc> dataSet = new HibernateDataSet<Itemscc>(Itemscc.class);
		for (Itemscc item : itens(tipoIdOrigem, idOrigem))
			if (nvl(item.getVlPago()).signum() == 0) {
				item.setAnulado("S");
				dataSet.update(item);
			}
	}

	/** Annuls the order's unpaid shared delivery fee once none of its requests that share it is alive. */
	private void anularPortesSemRequisicoes(PedidoRequisicoes pedido) throws DataSetException {
		if (pedido == null)
			return;
		for (RequisicaoDocumentos requisicao : requisicoesPedido(pedido.getIdPedido()))
			if (!anulada(requisicao) && "P".equals(requisicao.getTableDocumentos().getModoCobrancaTxModoEntrega()))
				return;
		anularNaoPagos(ORIGEM_PORTES_PEDIDO, pedido.getIdPedido());
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Files, templates and signatures */
	/* ------------------------------------------------------------------------------------------------ */

	private static IDocumentRepositoryManager repositorio(IDocumentRepositoryManager repositoryManager) {
		return repositoryManager != null ? repositoryManager : DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
	}

	/** Stores a file in the repository: replacing the one of that id, or new when the id is null; its id. */
	private static Long guardarFicheiro(IDocumentRepositoryManager repositorio, Long id, DocumentRepositoryEntry ficheiro, String descricao) throws Exception {
		DocumentRepositoryEntry entrada = new DocumentRepositoryEntry();
		entrada.setId(id);
		entrada.setName(ficheiro.getName() == null ? ficheiro.getFileName() : ficheiro.getName());
		entrada.setFileName(ficheiro.getFileName());
		entrada.setMimeType(ficheiro.getMimeType() != null ? ficheiro.getMimeType() : extensao(ficheiro.getFileName()));
		entrada.setDescription(ficheiro.getDescription() == null ? descricao : ficheiro.getDescription());
		entrada.setBytes(ficheiro.getBytes());
		return repositorio.addDocument(entrada, Entity.APPLICATION, ENTIDADE_REPOSITORIO).getId();
	}

	private static DocumentRepositoryEntry ficheiro(String nome, String nomeFicheiro, byte[] bytes) {
		DocumentRepositoryEntry entrada = new DocumentRepositoryEntry();
		entrada.setName(nome);
		entrada.setFileName(nomeFicheiro);
		entrada.setMimeType(extensao(nomeFicheiro));
		entrada.setBytes(bytes);
		return entrada;
	}

	private static String extensao(String nomeFicheiro) {
		return nomeFicheiro == null || nomeFicheiro.lastIndexOf('.') < 0 ? null : nomeFicheiro.substring(nomeFicheiro.lastIndexOf('.') + 1).toLowerCase();
	}

	private static boolean pdf(DocumentRepositoryEntry ficheiro) {
		byte[] bytes = ficheiro.getBytes();
		return bytes != null && bytes.length > 4 && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F'
				|| "pdf".equalsIgnoreCase(ficheiro.getMimeType()) || "application/pdf".equalsIgnoreCase(ficheiro.getMimeType())
				|| "pdf".equals(extensao(ficheiro.getFileName()));
	}

	/** Refuses an empty upload, and one that is no PDF for a document that needs certification. */
	private static void verificarFicheiro(RequisicaoDocumentos requisicao, DocumentRepositoryEntry ficheiro) throws Recusa {
		if (ficheiro == null || ficheiro.getBytes() == null || ficheiro.getBytes().length == 0)
			throw recusa("O ficheiro está vazio.");
		if ((certificacaoPessoal(requisicao) || certificacaoInstitucional(requisicao)) && !pdf(ficheiro))
			throw recusa("O documento «%s» é certificado: o ficheiro tem de ser um PDF.", texto(requisicao.getTableDocumentos().getTitulo()));
	}

	/** Lists a stored file among the request's documents (or dates the row that has it). */
	private void registarDocumento(RequisicaoDocumentos requisicao, Long idFicheiro, String titulo) throws DataSetException {
		for (RequisicaoDocumentosDoc documento : documentos(requisicao))
			if (idFicheiro.equals(documento.getIdDocDigital())) {
				documento.setData(new Date());
				RequisicaoDocumentosDoc.getDataSetInstance().update(documento);
				return;
			}
		RequisicaoDocumentosDoc documento = new RequisicaoDocumentosDoc();
		documento.setRequisicaoDocumentos(requisicao);
		documento.setIdDocDigital(idFicheiro);
		documento.setTitulo(titulo);
		documento.setData(new Date());
		RequisicaoDocumentosDoc.getDataSetInstance().insert(documento);
	}

	private static List<RequisicaoDocumentosDoc> documentos(RequisicaoDocumentos requisicao) throws DataSetException {
		return RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals("requisicaoDocumentos", String.valueOf(requisicao.getNumberRequisicao())).asList();
	}

	/** The repository ids of the request's files: its document and those of its document rows. */
	private static Set<Long> ficheiros(RequisicaoDocumentos requisicao) throws DataSetException {
		Set<Long> ids = new LinkedHashSet<Long>();
		if (requisicao.getIdDocumentoDigital() != null)
			ids.add(requisicao.getIdDocumentoDigital());
		for (RequisicaoDocumentosDoc documento : documentos(requisicao))
			if (documento.getIdDocDigital() != null)
				ids.add(documento.getIdDocDigital());
		return ids;
	}

	private static boolean certificacaoPessoal(RequisicaoDocumentos requisicao) {
		String ambito = requisicao.getTableDocumentos().getReqCertificacao();
		return DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId().equalsIgnoreCase(ambito) || DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId().equalsIgnoreCase(ambito);
	}

	private static boolean certificacaoInstitucional(RequisicaoDocumentos requisicao) {
		return DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL.getId().equalsIgnoreCase(requisicao.getTableDocumentos().getReqCertificacao());
	}

	/** The employees allowed to sign a document type, as "12,40," (null when there are none). */
	private static String assinantes(TableDocumentos documento) throws DataSetException {
		StringBuilder codes = new StringBuilder();
		for (TableDocumentosFuncAssinar assinante : TableDocumentosFuncAssinar.getDataSetInstance().query()
				.equals("tableDocumentos", String.valueOf(documento.getCodeDocumento())).asList())
			codes.append(assinante.getFuncionarios().getCodeFuncionario()).append(',');
		return codes.length() == 0 ? null : codes.toString();
	}

	private static byte[] assinar(byte[] pdf, String nomeFicheiro) throws Exception {
		return DigitalSignatureManager.getInstance().getSignature(ASSINATURA).signPDF(pdf, nomeFicheiro, false, false).toByteArray();
	}

	private static boolean certificado(byte[] pdf) {
		return CertificateManager.getInstance().hasSignature(pdf, CAMPO_ASSINATURA);
	}

	/** Certifies a stored file: the signed copy given replaces it, else it is signed here (an error when already signed). */
	private static void certificarFicheiro(IDocumentRepositoryManager repositorio, Long id, DocumentRepositoryEntry docSigned) throws Exception {
		DocumentRepositoryEntry ficheiro = repositorio.getDocument(id);
		if (ficheiro == null)
			throw recusa("O ficheiro %d não existe no repositório.", id);
		if ((docSigned == null || docSigned.getBytes() == null) && certificado(ficheiro.getBytes()))
			throw recusa("O documento já está certificado (The field %s already exists).", CAMPO_ASSINATURA);
		byte[] assinado = docSigned != null && docSigned.getBytes() != null ? docSigned.getBytes() : assinar(ficheiro.getBytes(), ficheiro.getFileName());
		ficheiro.setBytes(assinado);
		guardarFicheiro(repositorio, id, ficheiro, ficheiro.getDescription());
	}

	/** Signs (institutional certification) every PDF of the request not signed yet. */
	private static void certificarFicheiros(RequisicaoDocumentos requisicao, IDocumentRepositoryManager repositorio) throws Exception {
		Map<Long, DocumentRepositoryEntry> porAssinar = new LinkedHashMap<Long, DocumentRepositoryEntry>();
		for (Long id : ficheiros(requisicao)) {
			DocumentRepositoryEntry ficheiro = repositorio.getDocument(id);
			if (ficheiro == null || certificado(ficheiro.getBytes()))
				continue;
			if (!pdf(ficheiro))
				throw recusa("O ficheiro «%s» não é um PDF e não pode ser certificado.", texto(ficheiro.getFileName()));
			porAssinar.put(id, ficheiro);
		}
		for (Map.Entry<Long, DocumentRepositoryEntry> ficheiro : porAssinar.entrySet()) {
			ficheiro.getValue().setBytes(assinar(ficheiro.getValue().getBytes(), ficheiro.getValue().getFileName()));
			guardarFicheiro(repositorio, ficheiro.getKey(), ficheiro.getValue(), ficheiro.getValue().getDescription());
		}
	}

	/** Whether the request has files and every one is signed. */
	private static boolean todosCertificados(RequisicaoDocumentos requisicao, IDocumentRepositoryManager repositorio) throws Exception {
		Set<Long> ids = ficheiros(requisicao);
		for (Long id : ids) {
			DocumentRepositoryEntry ficheiro = repositorio.getDocument(id);
			if (ficheiro == null || !certificado(ficheiro.getBytes()))
				return false;
		}
		return !ids.isEmpty();
	}

	/** The pending signature requests of the request are concluded. */
	private static void concluirPedidosAssinatura(RequisicaoDocumentos requisicao) throws DataSetException {
		IDataSet<PedidoAssinaturaDocumento> dataSet = PedidoAssinaturaDocumento.getDataSetInstance();
		for (PedidoAssinaturaDocumento pedido : dataSet.query().equals("requisicaoDocumentos", String.valueOf(requisicao.getNumberRequisicao()))
				.equals("estado", PEDIDO_ASSINATURA_PENDENTE).asList()) {
			pedido.setEstado(PEDIDO_ASSINATURA_CONCLUIDO);
			dataSet.update(pedido);
		}
	}

	/**
	 * The .jrxml of a document type: its first active template (TableDocumentosTemplates) or its batch
	 * template (templateGerLote), in that order or the other (batch first).
	 */
	private byte[] modeloDocumento(TableDocumentos documento, IDocumentRepositoryManager repositorio, boolean loteAntes) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		if (loteAntes && documento.getTemplateGerLote() != null)
			ids.add(documento.getTemplateGerLote());
		for (TableDocumentosTemplates template : TableDocumentosTemplates.getDataSetInstance().query()
				.equals("tableDocumentos", String.valueOf(documento.getCodeDocumento())).equals("ativo", "S").isNotNull("templateId").sortBy("id").asList())
			ids.add(template.getTemplateId());
		if (!loteAntes && documento.getTemplateGerLote() != null)
			ids.add(documento.getTemplateGerLote());
		for (Long id : ids) {
			DocumentRepositoryEntry ficheiro = repositorio.getDocument(id);
			if (ficheiro != null && ficheiro.getBytes() != null)
				return ficheiro.getBytes();
		}
		throw recusa("O documento «%s» não tem nenhum modelo ativo.", texto(documento.getTitulo()));
	}

	/** A document type's template (.jrxml) compiled; refused when it is no valid template. */
	private static JasperReport compilarModelo(byte[] modelo, TableDocumentos documento) throws Recusa {
		try {
			return JasperCompileManager.compileReport(new ByteArrayInputStream(modelo));
		} catch (Exception e) {
			throw recusa("O modelo do documento «%s» não é um modelo JasperReports (.jrxml) válido: %s", texto(documento.getTitulo()), mensagem(e));
		}
	}

	/** Fills the template with the request's data and stores the PDF as the request's document. */
	private void gerarDocumento(RequisicaoDocumentos requisicao, JasperReport modelo, IDocumentRepositoryManager repositorio) throws Exception {
		byte[] pdf = exportar(modelo, parametrosDocumento(requisicao), null);
		String titulo = texto(requisicao.getTableDocumentos().getTitulo());
		Long id = guardarFicheiro(repositorio, requisicao.getIdDocumentoDigital(),
				ficheiro(titulo, "requisicao" + requisicao.getNumberRequisicao() + ".pdf", pdf), "Documento da requisição n.º " + requisicao.getNumberRequisicao());
		requisicao.setIdDocumentoDigital(id);
		requisicao.setDateActualizacao(new Date());
		siges.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
		registarDocumento(requisicao, id, titulo);
	}

	/**
	 * The parameters a document template may declare: NR_REQUISICAO, ID_PEDIDO, DATA_PEDIDO, DATA_EMISSAO,
	 * CODIGO_VALIDACAO, DOCUMENTO, NOME, NOME_COMPLETO, CD_CURSO, NM_CURSO, CD_ALUNO, CD_LECTIVO, ANO_LECTIVO,
	 * INSTITUICAO, OBSERVACOES, FUNCIONARIO (converted to each declared parameter's class).
	 */
	private Map<String, Object> parametrosDocumento(RequisicaoDocumentos requisicao) {
		Map<String, Object> parametros = new HashMap<String, Object>();
		PedidoRequisicoes pedido = requisicao.getPedidoRequisicoes();
		parametros.put("NR_REQUISICAO", requisicao.getNumberRequisicao());
		parametros.put("ID_PEDIDO", pedido == null ? null : pedido.getIdPedido());
		parametros.put("DATA_PEDIDO", pedido == null ? null : pedido.getDatePedido());
		parametros.put("DATA_EMISSAO", new Date());
		parametros.put("CODIGO_VALIDACAO", requisicao.getCodigoValidacao());
		parametros.put("DOCUMENTO", requisicao.getTableDocumentos().getTitulo());
		parametros.put("OBSERVACOES", requisicao.getObservacoes());
		parametros.put("CD_LECTIVO", requisicao.getCodeLectivo());
		parametros.put("ANO_LECTIVO", requisicao.getCodeLectivo() == null ? null : SIGESStoredProcedures.getAnoLectivoDescription(requisicao.getCodeLectivo()));
		if (pedido != null && pedido.getIndividuo() != null) {
			parametros.put("NOME", pedido.getIndividuo().getNome());
			parametros.put("NOME_COMPLETO", nome(pedido.getIndividuo().getNameCompleto(), pedido.getIndividuo().getNome()));
		}
		Alunos aluno = requisicao.getAlunos();
		if (aluno != null) {
			parametros.put("CD_CURSO", aluno.getId().getCodeCurso());
			parametros.put("CD_ALUNO", aluno.getId().getCodeAluno());
			if (aluno.getCursos() != null) {
				parametros.put("NM_CURSO", aluno.getCursos().getNameCurso());
				if (aluno.getCursos().getTableInstituic() != null)
					parametros.put("INSTITUICAO", aluno.getCursos().getTableInstituic().getDescInstituic());
			}
		}
		if (requisicao.getFuncionarios() != null && requisicao.getFuncionarios().getIndividuo() != null)
			parametros.put("FUNCIONARIO", nome(requisicao.getFuncionarios().getIndividuo().getNameCompleto(), requisicao.getFuncionarios().getIndividuo().getNome()));
		return parametros;
	}

	/** A compiled class-path report template. */
	private static JasperReport relatorio(String caminho) throws Exception {
		JasperReport relatorio = RELATORIOS.get(caminho);
		if (relatorio == null) {
			InputStream modelo = Thread.currentThread().getContextClassLoader().getResourceAsStream(caminho);
			if (modelo == null)
				modelo = DocumentosFlow.class.getClassLoader().getResourceAsStream(caminho);
			if (modelo == null)
				throw new IOException("Não existe o modelo " + caminho);
			try (InputStream in = modelo) {
				relatorio = JasperCompileManager.compileReport(in);
			}
			RELATORIOS.put(caminho, relatorio);
		}
		return relatorio;
	}

	/**
	 * Fills a report and exports it to PDF: the values given to its declared parameters (converted to their
	 * classes), its rows from the data source given, else from its own query over the session's connection, else
	 * one empty row.
	 */
	@SuppressWarnings("deprecation")
	private static byte[] exportar(JasperReport relatorio, Map<String, Object> valores, JRDataSource linhas) throws Exception {
		Map<String, Object> parametros = new HashMap<String, Object>();
		for (JRParameter parametro : relatorio.getParameters())
			if (!parametro.isSystemDefined() && valores.get(parametro.getName()) != null)
				parametros.put(parametro.getName(), converter(valores.get(parametro.getName()), parametro.getValueClass()));
		JasperPrint impresso;
		if (linhas != null)
			impresso = JasperFillManager.fillReport(relatorio, parametros, linhas);
		else if (relatorio.getQuery() != null && StringUtils.isNotBlank(relatorio.getQuery().getText())) {
			Session session = HibernateUtil.getSession();
			session.flush();
			impresso = JasperFillManager.fillReport(relatorio, parametros, session.connection());
		} else
			impresso = JasperFillManager.fillReport(relatorio, parametros, new JREmptyDataSource(1));
		return JasperExportManager.exportReportToPdf(impresso);
	}

	private static Object converter(Object valor, Class<?> classe) {
		if (classe == null || classe.isInstance(valor))
			return valor;
		if (classe == String.class)
			return valor instanceof Date ? data((Date) valor) : String.valueOf(valor);
		String texto = String.valueOf(valor).trim();
		try {
			if (classe == Long.class)
				return valor instanceof Number ? ((Number) valor).longValue() : Long.valueOf(texto);
			if (classe == Integer.class)
				return valor instanceof Number ? ((Number) valor).intValue() : Integer.valueOf(texto);
			if (classe == BigDecimal.class || classe == Number.class)
				return new BigDecimal(texto);
			if (classe == Double.class)
				return Double.valueOf(texto);
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/** A PDF answer whose bytes are written every time it is asked for. */
	private static class DocumentoPDF extends DocumentResponseGenericImpl {

		private final byte[] bytes;

		DocumentoPDF(String nomeFicheiro, byte[] bytes) {
			super(nomeFicheiro, "application/pdf");
			this.bytes = bytes;
			setData(new ByteArrayInputStream(bytes));
		}

		@Override
		public void writeData(OutputStream out) throws IOException {
			out.write(bytes);
		}
	}

	/** Stores a template file (it must compile as a .jrxml) as the template's file. */
	private static void guardarTemplate(TableDocumentosTemplates template, IDocumentRepositoryManager repositorio, DocumentRepositoryEntry ficheiro)
			throws Exception {
		if (ficheiro == null || ficheiro.getBytes() == null || ficheiro.getBytes().length == 0)
			throw recusa("O ficheiro está vazio.");
		try {
			JasperCompileManager.compileReport(new ByteArrayInputStream(ficheiro.getBytes()));
		} catch (Exception e) {
			throw recusa("O ficheiro «%s» não é um modelo JasperReports (.jrxml) válido: %s", texto(ficheiro.getFileName()), mensagem(e));
		}
		Long id = guardarFicheiro(repositorio, template.getTemplateId(), ficheiro, "Modelo " + texto(template.getTitulo()));
		template.setTemplateId(id);
		TableDocumentosTemplates.getDataSetInstance().update(template);
	}

	/* ------------------------------------------------------------------------------------------------ */
	/* Values */
	/* ------------------------------------------------------------------------------------------------ */

	private static Long numero(String value) {
		try {
			return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static BigDecimal nvl(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}

	private static String texto(String value) {
		return value == null ? "" : value;
	}

	private static String nome(String completo, String nome) {
		return StringUtils.isNotBlank(completo) ? completo : nome;
	}

	private static String novoCodigoValidacao() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
	}

	private static String euros(BigDecimal value) {
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "PT")));
		return format.format(nvl(value)) + " €";
	}

	private static String data(Date value) {
		return value == null ? "" : new SimpleDateFormat("dd-MM-yyyy").format(value);
	}

	private static String dataHora(Date value) {
		return value == null ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm").format(value);
	}

	/** The exemption of the requester's financial conditions, as text ("" when none). */
	private static String isencao(Number valorIsencao, Number percentagemIsencao) {
		List<String> partes = new ArrayList<String>();
		if (percentagemIsencao != null && percentagemIsencao.doubleValue() != 0)
			partes.add(new DecimalFormat("0.##").format(percentagemIsencao.doubleValue()) + "%");
		if (valorIsencao != null && valorIsencao.doubleValue() != 0)
			partes.add(euros(new BigDecimal(valorIsencao.toString())));
		return partes.isEmpty() ? "" : "Isenção: " + String.join(" + ", partes);
	}
}
