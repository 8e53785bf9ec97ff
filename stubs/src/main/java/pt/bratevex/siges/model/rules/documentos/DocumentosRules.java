/*
 * Stand-in for outside code (the SIGES documents business rules, not available): a working
 * replacement with only the members the module calls, doing the real work on the database.
 */
package pt.bratevex.siges.model.rules.documentos;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.ioc.ILicenseValidator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;
import pt.bratevex.siges.model.ISIGESDirectory;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.PedidoAssinaturaDocumento;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTemplates;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The rules of document requests and petitions, for a student-records instance and the context of
 * a request (which may be null, as in the alerts).
 */
public class DocumentosRules {

	/** Situation codes up to this one are the module's own; higher ones are custom. */
	public static final Long TOTAL_SITUACOES = 10L;

	/** The DIF group of the supervisors of document requests. */
	private static final String GRUPO_SUPERVISAO = "supervisao_documentos";

	/** The DIF group of the employees who certify (sign) documents. */
	private static final String GRUPO_CERTIFICACAO = "certificacao_documentos";

	/** The situations above TOTAL_SITUACOES that belong to the module's own flow (not custom final ones). */
	private static final List<Long> SITUACOES_ESPECIAIS = Arrays.asList(DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO,
			DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO, DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO);

	/** The situations that wait for a certification (signature). */
	private static final List<Long> SITUACOES_AGUARDA_CERTIFICACAO = Arrays.asList(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO,
			DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO, DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO);

	/** The situations of a petition still open to the services (not final, not waiting for the requester). */
	private static final List<Long> SITUACOES_REQUERIMENTO_ACTIVAS = Arrays.asList(DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO,
			DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO, DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO);

	/** The cancellable situations when an institution's configuration leaves them unset. */
	private static final String ESTADOS_PERMITEM_CANCELAR_DEFAULT = "1,3,";

	/** The name of the database function of the documents' custom validation. */
	private static final String FUNCAO_VALIDACAO = "documentos.valida_pedido_documento";

	/** The key of the general configuration (row 1) in the cache. */
	private static final Long CONFIG_GERAL = -1L;

	/** Cache: the configuration of document requests by institution (CONFIG_GERAL for none). */
	private static final Map<Long, ConfigDocumentos> CACHE_CONFIG = new ConcurrentHashMap<Long, ConfigDocumentos>();

	/** Cache: the codes of the active (non-final) situations of a request. */
	private static volatile List<Long> cacheSituacoesActivas = null;

	/** The database (session factory) the caches were read from: another one (a rebuilt database) clears them. */
	private static volatile Object cacheDatabase = null;

	private static final SecureRandom RANDOM = new SecureRandom();

	protected final ISIGESDirectory siges;

	protected final IDIFContext context;

	protected DocumentosRules(ISIGESDirectory siges, IDIFContext context) {
		this.siges = siges;
		this.context = context;
	}

	public static DocumentosRules getInstance(ISIGESDirectory siges, IDIFContext context, String contextParameter)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (siges == null)
			throw new MissingContextException("DocumentosRules needs a student-records instance");
		return new DocumentosRules(siges, context);
	}

	/** The database connection of the thread's session, with its pending changes written. */
	@SuppressWarnings("deprecation")
	protected Connection connection() {
		Session session = HibernateUtil.getSession();
		session.flush();
		return session.connection();
	}

	/**
	 * Gives anonymous access to a request: stores a new token and pin valid until the date, and
	 * mails the link and the pin to the address.
	 */
	public RuleResult<Boolean> enviarNotificacaoAnonimo(Long numberRequisicao, String subject, String email, String duration, Date expiresAt)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		try {
			RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
			if (requisicao == null || email == null || email.trim().length() == 0 || expiresAt == null)
				return new RuleResult<Boolean>(false, false).setException(new IllegalArgumentException("Requisição ou destinatário em falta"));
			String token = UUID.randomUUID().toString().replace("-", "");
			String pin = String.format("%06d", RANDOM.nextInt(1000000));
			try (PreparedStatement insert = connection()
					.prepareStatement("insert into consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) values (?, ?, ?, ?)")) {
				insert.setString(1, token);
				insert.setString(2, pin);
				insert.setLong(3, numberRequisicao);
				insert.setTimestamp(4, new Timestamp(expiresAt.getTime()));
				insert.executeUpdate();
			}
			String body = getMensagemEmailNotificacaoAnonimo(numberRequisicao).getResult() + "<p><a href=\"" + HttpUtils.getBaseURL()
					+ "page?stage=ConsultarDocumento&vp=" + token + "\">" + HttpUtils.getBaseURL() + "page?stage=ConsultarDocumento&vp=" + token
					+ "</a></p><p>PIN: " + pin + "</p><p>" + duration + " (" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(expiresAt) + ")</p>";
			BulkMailPersistentPool.getPool().addAction(new MailAction(email.trim(), subject, body, MailType.HTML));
			return new RuleResult<Boolean>(true, true);
		} catch (Exception e) {
			return new RuleResult<Boolean>(false, false).setException(e);
		}
	}

	/** The text of the anonymous-access mail: the request, its document and who asked for it. */
	public RuleResult<String> getMensagemEmailNotificacaoAnonimo(Long numberRequisicao)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
		if (requisicao == null)
			return new RuleResult<String>(false, null).setException(new IllegalArgumentException("Requisição " + numberRequisicao + " inexistente"));
		String requerente = requisicao.getPedidoRequisicoes() == null || requisicao.getPedidoRequisicoes().getIndividuo() == null ? ""
				: requisicao.getPedidoRequisicoes().getIndividuo().getNome();
		return new RuleResult<String>(true, "<p>Acesso ao documento " + requisicao.getTableDocumentos().getTitulo() + " da requisição n.º "
				+ numberRequisicao + ", pedido por " + requerente + ".</p>");
	}

	/** The request with that number, or null. */
	public RequisicaoDocumentos getRequisicao(Long numberRequisicao)
			throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		return numberRequisicao == null ? null : siges.getDocumentos().getRequisicaoDocumentosDataSet().get(numberRequisicao);
	}

	/** Whether the request has a document: its own or one of its document rows. */
	public boolean getRequisicaoTemDocumentos(RequisicaoDocumentos requisicao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		return requisicao.getIdDocumentoDigital() != null || RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString())
				.isNotNull("idDocDigital").count() > 0;
	}

	/**
	 * Whether a pin and token give access now: the result holds the request's number
	 * ("codeRequisicao") and the expiry date ("dataExpiracao").
	 */
	public RuleResult<Map<String, String>> isConsultarDocumentoTokenValid(String pin, String token)
			throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		if (pin == null || token == null)
			return new RuleResult<Map<String, String>>(false);
		try (PreparedStatement query = connection()
				.prepareStatement("select nr_requisicao, dt_expiracao from consulta_documento_token where token = ? and pin = ? and dt_expiracao >= ?")) {
			query.setString(1, token.trim());
			query.setString(2, pin.trim());
			query.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			try (ResultSet row = query.executeQuery()) {
				if (!row.next())
					return new RuleResult<Map<String, String>>(false);
				Map<String, String> result = new HashMap<String, String>();
				result.put("codeRequisicao", String.valueOf(row.getLong(1)));
				result.put("dataExpiracao", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(row.getTimestamp(2)));
				return new RuleResult<Map<String, String>>(true, result);
			}
		} catch (SQLException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	/** Clears the static caches: the configurations by institution and the active situations. */
	public static void invalidateCache() {
		CACHE_CONFIG.clear();
		cacheSituacoesActivas = null;
	}

	/**
	 * Whether the current employee may move a request in a custom (final) situation back to
	 * awaiting issue: he owns it, may take it, or is a supervisor.
	 */
	public boolean canActivarRequisicao(RequisicaoDocumentos requisicao) throws DataSetException, IdentityManagerException {
		Long codeSituacao = getCodeSituacao(requisicao);
		return codeSituacao != null && isSituacaoPersonalizada(codeSituacao) && podeActuarOuSupervisor(requisicao);
	}

	/**
	 * Whether the current employee may edit the request's internal notes: he owns it, it is not
	 * taken yet, or he is a supervisor.
	 */
	public boolean canAlterarNotasInternasRequisicao(Long numberRequisicao)
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
		Long codeFuncionario = getCodeFuncionarioActual();
		if (requisicao == null || codeFuncionario == null)
			return false;
		return requisicao.getFuncionarios() == null || codeFuncionario.equals(requisicao.getFuncionarios().getCodeFuncionario())
				|| isSupervisorDocumentos();
	}

	/** Whether the user may delete the template: it exists, the version is premium and he is a supervisor. */
	public boolean canApagarTemplateLote(TableDocumentosTemplates template)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		return template != null && template.getTemplateId() != null && isPremiumVersion() && isSupervisor();
	}

	/** Whether the user may delete the document's batch template: it exists, the version is premium and he is a supervisor. */
	public boolean canApagarTemplateLote(TableDocumentos documento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		return documento != null && documento.getTemplateGerLote() != null && isPremiumVersion() && isSupervisor();
	}

	/**
	 * Whether the current employee may sign the request on the signatures screen: a signature
	 * request was made (and is pending) and the latest one is addressed to him.
	 */
	public boolean canAssinarPedidoRequisicaoDocumento(RequisicaoDocumentos requisicao) throws DataSetException {
		return DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO.equals(getCodeSituacao(requisicao))
				&& isPedidoAssinaturaDirigidoAoFuncionario(requisicao);
	}

	/**
	 * Whether the current employee may sign the request himself: it awaits certification and he is
	 * one of the signers of the document ("12,40," with a trailing comma), or the list is empty.
	 */
	public boolean canAssinarPessoalmenteRequisicaoDocumento(RequisicaoDocumentos requisicao, String funcionariosAssinar) {
		Long codeFuncionario = getCodeFuncionarioActual();
		return codeFuncionario != null && SITUACOES_AGUARDA_CERTIFICACAO.contains(getCodeSituacao(requisicao))
				&& isListadoOuListaVazia(funcionariosAssinar, codeFuncionario);
	}

	/** Whether the requester may cancel the petition: it is submitted or awaits payment (not yet processed). */
	public boolean canCancelarRequerimento(Requerimento requerimento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		Long codeSituacao = getCodeSituacao(requerimento);
		return DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO.equals(codeSituacao)
				|| DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO.equals(codeSituacao);
	}

	/**
	 * Whether the requester may cancel the request: its situation is one of those the configuration
	 * of its institution (ConfigDocumentos.estadosPermitemCancelar, like " 1,3,") lets cancel.
	 */
	public boolean canCancelarRequisicao(RequisicaoDocumentos requisicao) throws DataSetException {
		Long codeSituacao = getCodeSituacao(requisicao);
		if (codeSituacao == null)
			return false;
		String estados = configDocumentos(getCodeInstituic(requisicao)).getEstadosPermitemCancelar();
		return toCodes(estados == null ? ESTADOS_PERMITEM_CANCELAR_DEFAULT : estados).contains(codeSituacao);
	}

	/**
	 * Whether the current employee may generate or upload the request's document: it awaits
	 * validation or issue (unless ignorarSituacao) and he owns it, or it is not taken and he may take it.
	 */
	public boolean canCarregarDocumentosRequisicao(RequisicaoDocumentos requisicao, boolean ignorarSituacao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		Long codeSituacao = getCodeSituacao(requisicao);
		boolean situacao = DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(codeSituacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(codeSituacao);
		return (ignorarSituacao || situacao) && podeActuar(requisicao);
	}

	/** Whether a batch template may be uploaded for the document: premium version and batch generation allowed. */
	public boolean canCarregarTemplateGeracaoLoteDocumento(Long codeDocumento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		if (codeDocumento == null || !isPremiumVersion())
			return false;
		TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
		return documento != null && "S".equals(documento.getPermiteGeracaoLote());
	}

	/**
	 * Whether the concluded request may go on to its delivery mode's final situation (e.g. sent):
	 * the mode has one and the current employee owns the request, may take it, or is a supervisor.
	 */
	public boolean canConcluirModoEntregaRequisicao(RequisicaoDocumentos requisicao) throws DataSetException, IdentityManagerException {
		return DocumentosConstants.SITUACAO_CONCLUIDO.equals(getCodeSituacao(requisicao)) && requisicao.getTableModoEntrega() != null
				&& requisicao.getTableModoEntrega().getTableSituacaoRequisicao() != null && podeActuarOuSupervisor(requisicao);
	}

	/**
	 * Whether the current employee may conclude the request: it awaits issue, he owns it or may
	 * take it, and it has a document unless none is needed (the delivery mode does not deliver an
	 * uploaded document and the document needs no certification).
	 */
	public boolean canConcluirRequisicao(RequisicaoDocumentos requisicao)
			throws DataSetException, MissingContextException, TooManyContextParamsException, RuleGroupException {
		if (!DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(getCodeSituacao(requisicao)) || !podeActuar(requisicao))
			return false;
		boolean requerDocumento = (requisicao.getTableModoEntrega() != null && "S".equals(requisicao.getTableModoEntrega().getDispUploadDoc()))
				|| isCertificacaoRequerida(requisicao.getTableDocumentos());
		return !requerDocumento || getRequisicaoTemDocumentos(requisicao);
	}

	/** Whether the current employee may grant the petition: it is in processing and he owns it or may take it. */
	public boolean canDeferirRequerimento(Requerimento requerimento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException, IdentityManagerException {
		return DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO.equals(getCodeSituacao(requerimento)) && podeActuar(requerimento);
	}

	/** Whether the petition may be delegated: its situation allows it and the user owns it or is a supervisor. */
	public boolean canDelegarRequerimento(Long idRequerimento)
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		Requerimento requerimento = idRequerimento == null ? null : siges.getDocumentos().getRequerimentoDataSet().get(idRequerimento);
		if (requerimento == null || requerimento.getTableRequerimentoSit() == null
				|| !"S".equals(requerimento.getTableRequerimentoSit().getPermiteDelegar()))
			return false;
		Long codeFuncionario = getCodeFuncionarioActual();
		return (codeFuncionario != null && requerimento.getFuncionarios() != null
				&& codeFuncionario.equals(requerimento.getFuncionarios().getCodeFuncionario())) || isSupervisorDocumentos();
	}

	/** Whether the request may be delegated: its situation allows it and the user owns it or is a supervisor. */
	public boolean canDelegarRequisicao(Long numberRequisicao)
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
		if (requisicao == null || requisicao.getTableSituacaoRequisicao() == null
				|| !"S".equals(requisicao.getTableSituacaoRequisicao().getPermiteDelegar()))
			return false;
		return isDonoRequisicao(requisicao) || isSupervisorDocumentos();
	}

	/** Whether the template has a file to download. */
	public boolean canDescarregarTemplateLote(TableDocumentosTemplates template) {
		return template != null && template.getTemplateId() != null;
	}

	/** Whether the document has a batch template file to download. */
	public boolean canDescarregarTemplateLote(TableDocumentos documento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		return documento != null && documento.getTemplateGerLote() != null;
	}

	/** Whether the services may download the request's files: it has a digital document. */
	public boolean canFuncionarioDescarregarFicheiro(RequisicaoDocumentos requisicao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		return requisicao != null && getRequisicaoTemDocumentos(requisicao);
	}

	/** Whether the services may download the files of the request with that number. */
	public boolean canFuncionarioDescarregarFicheiro(Long numberRequisicao)
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		return canFuncionarioDescarregarFicheiro(getRequisicao(numberRequisicao));
	}

	/** Whether the current employee may refuse the petition: it is in processing and he owns it or may take it. */
	public boolean canIndeferirRequerimento(Requerimento requerimento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException, IdentityManagerException {
		return DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO.equals(getCodeSituacao(requerimento)) && podeActuar(requerimento);
	}

	/** Whether the current employee may invalidate the petition: it is submitted or in processing and he owns it or may take it. */
	public boolean canInvalidarRequerimento(Requerimento requerimento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException, IdentityManagerException {
		Long codeSituacao = getCodeSituacao(requerimento);
		return (DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO.equals(codeSituacao)
				|| DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO.equals(codeSituacao)) && podeActuar(requerimento);
	}

	/**
	 * Whether the current employee may invalidate the request: it awaits validation, payment or
	 * issue, or was validated while its order awaits the others, and he owns it, may take it, or
	 * is a supervisor.
	 */
	public boolean canInvalidarRequisicao(RequisicaoDocumentos requisicao) throws DataSetException, IdentityManagerException {
		Long codeSituacao = getCodeSituacao(requisicao);
		boolean situacao = DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(codeSituacao)
				|| DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO.equals(codeSituacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO.equals(codeSituacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_EMISSAO.equals(codeSituacao);
		return situacao && podeActuarOuSupervisor(requisicao);
	}

	/**
	 * Whether the current employee may ask another one to sign: the request awaits certification
	 * (or the last request was refused), the document's certification is personal and he owns the request.
	 */
	public boolean canPedirAssinarDocumento(RequisicaoDocumentos requisicao) {
		Long codeSituacao = getCodeSituacao(requisicao);
		boolean situacao = DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO.equals(codeSituacao)
				|| DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO.equals(codeSituacao);
		return situacao && isCertificacaoPessoal(requisicao.getTableDocumentos()) && isDonoRequisicao(requisicao);
	}

	/** Whether the current employee may process the petition: it is submitted and he owns it or may take it. */
	public boolean canProcessarRequerimento(Requerimento requerimento)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException, IdentityManagerException {
		return DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO.equals(getCodeSituacao(requerimento)) && podeActuar(requerimento);
	}

	/**
	 * Whether the request may be reopened (back to awaiting issue): it is concluded or awaits
	 * certification and the current employee owns it or is a supervisor.
	 */
	public boolean canReabrirRequisicao(RequisicaoDocumentos requisicao) throws IdentityManagerException {
		Long codeSituacao = getCodeSituacao(requisicao);
		boolean situacao = DocumentosConstants.SITUACAO_CONCLUIDO.equals(codeSituacao) || SITUACOES_AGUARDA_CERTIFICACAO.contains(codeSituacao);
		return situacao && getCodeFuncionarioActual() != null && (isDonoRequisicao(requisicao) || isUserInGroup(GRUPO_SUPERVISAO));
	}

	/** Whether the current employee may refuse the pending signature request: it is addressed to him. */
	public boolean canRecusarPedidoAssinaturaDocumento(RequisicaoDocumentos requisicao) throws DataSetException {
		return canAssinarPedidoRequisicaoDocumento(requisicao);
	}

	/**
	 * Whether the requester may download the request's document: the request is concluded (or
	 * in a later custom situation), it has a digital document, and the document has not expired
	 * (ConfigDocumentos.expiraDoc "S": numberDiasExpira days after the conclusion).
	 */
	public boolean canRequerenteDescarregarFicheiro(RequisicaoDocumentos requisicao) throws DataSetException {
		Long codeSituacao = getCodeSituacao(requisicao);
		if (codeSituacao == null || !(DocumentosConstants.SITUACAO_CONCLUIDO.equals(codeSituacao) || isSituacaoPersonalizada(codeSituacao)))
			return false;
		if (!temDocumentos(requisicao))
			return false;
		ConfigDocumentos config = configDocumentos(getCodeInstituic(requisicao));
		if (!"S".equals(config.getExpiraDoc()) || config.getNumberDiasExpira() == null || config.getNumberDiasExpira() <= 0)
			return true;
		Date conclusao = getDataConclusao(requisicao);
		if (conclusao == null)
			return true;
		Calendar expira = Calendar.getInstance();
		expira.setTime(conclusao);
		expira.add(Calendar.DAY_OF_MONTH, config.getNumberDiasExpira().intValue());
		return new Date().before(expira.getTime());
	}

	/**
	 * Whether the employee may take the petition: no one owns it, it is still open, and he is one
	 * of the employees of its kind ("12,7," with a trailing comma) or the list is empty.
	 */
	public boolean canTomarPosseRequerimento(Long idRequerimento, String funcionarios, String codeFuncionario)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException, IdentityManagerException {
		Requerimento requerimento = idRequerimento == null ? null : siges.getDocumentos().getRequerimentoDataSet().get(idRequerimento);
		Long funcionario = toLong(codeFuncionario);
		if (funcionario == null)
			funcionario = getCodeFuncionarioActual();
		return requerimento != null && funcionario != null && requerimento.getFuncionarios() == null
				&& SITUACOES_REQUERIMENTO_ACTIVAS.contains(getCodeSituacao(requerimento)) && isListadoOuListaVazia(funcionarios, funcionario);
	}

	/**
	 * Whether the employee may take the request: it is active and either no one owns it and he is
	 * one of the document's employees ("12,7,") or the list is empty, or another employee owns it
	 * and he is a supervisor.
	 */
	public boolean canTomarPosseRequisicao(RequisicaoDocumentos requisicao, String funcionarios, String codeFuncionario)
			throws DataSetException, IdentityManagerException {
		Long funcionario = toLong(codeFuncionario);
		if (funcionario == null)
			funcionario = getCodeFuncionarioActual();
		Long codeSituacao = getCodeSituacao(requisicao);
		if (funcionario == null || codeSituacao == null || !getSituacoesActivas().contains(codeSituacao))
			return false;
		if (requisicao.getFuncionarios() == null)
			return isListadoOuListaVazia(funcionarios, funcionario);
		return !funcionario.equals(requisicao.getFuncionarios().getCodeFuncionario()) && isUserInGroup(GRUPO_SUPERVISAO);
	}

	/** Whether the current employee may validate the request: it awaits validation and he owns it or may take it. */
	public boolean canValidarRequisicao(RequisicaoDocumentos requisicao) throws DataSetException {
		return DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO.equals(getCodeSituacao(requisicao)) && podeActuar(requisicao);
	}

	/**
	 * The school-year records of the students for the batch generation of a document: of that
	 * year, of the courses listed (else those the document is for), first enrolments (MATRICULA)
	 * or renewals (INSCRICAO), of one person, plan and edition, and whether the document was
	 * already generated for them. Each record answers JA_TEM_REQUISICAO_GERADA "1" or "0".
	 * Refused unless this is the premium version.
	 */
	public Query<Histalun> getAlunosGeracaoDocumentosLote(String codeLectivo, String cursos, String tipoInscricao, Long idIndividuo,
			String documentoGerado, Long codeDocumento, Long codePlano, Long codePlanoEdicao)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		if (!isPremiumVersion())
			throw new RuleGroupException("A geração de documentos em lote só está disponível na versão premium do DOCUMENTOSnet.");
		Query<Histalun> query = siges.getCSE().getHistalunDataSet().query();
		query.equals("id.codeLectivo", codeLectivo);
		List<Long> listaCursos = toCodes(cursos);
		if (!listaCursos.isEmpty())
			query.in("id.codeCurso", join(listaCursos));
		TableDocumentos documento = codeDocumento == null ? null : siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
		if (documento != null && documento.getCursos() != null)
			query.equals("id.codeCurso", documento.getCursos().getCodeCurso().toString());
		else if (documento != null && documento.getTableInstituic() != null)
			query.addFilter(new Filter(FilterType.SQL,
					"this_.cd_curso in (select c.cd_curso from cursos c where c.cd_instituic = " + documento.getTableInstituic().getCodeInstituic() + ")"));
		String inscricaoAnterior = "exists (select 1 from histalun h2 where h2.cd_curso = this_.cd_curso and h2.cd_aluno = this_.cd_aluno"
				+ " and h2.cd_lectivo < this_.cd_lectivo)";
		if (TiposInscricaoGeracaoLote.MATRICULA.toString().equals(tipoInscricao))
			query.addFilter(new Filter(FilterType.SQL, "not " + inscricaoAnterior));
		else if (TiposInscricaoGeracaoLote.INSCRICAO.toString().equals(tipoInscricao))
			query.addFilter(new Filter(FilterType.SQL, inscricaoAnterior));
		if (idIndividuo != null)
			query.addFilter(new Filter(FilterType.SQL, "exists (select 1 from alunos a where a.cd_curso = this_.cd_curso and a.cd_aluno = this_.cd_aluno"
					+ " and a.id_individuo = " + idIndividuo + ")"));
		if (codePlano != null)
			query.equals("codePlano", codePlano.toString());
		if (codePlanoEdicao != null)
			query.equals("idPlanoEdicao", codePlanoEdicao.toString());
		String gerada = "exists (select 1 from requisicao_documentos r where r.cd_documento = " + (codeDocumento == null ? "null" : codeDocumento.toString())
				+ " and r.cd_curso = this_.cd_curso and r.cd_aluno = this_.cd_aluno and (r.cd_lectivo = this_.cd_lectivo or r.cd_lectivo is null)"
				+ " and coalesce(r.cd_situacao_requisicao, 0) not in (" + DocumentosConstants.SITUACAO_INVALIDO + ", " + DocumentosConstants.SITUACAO_CANCELADO + ")"
				+ " and (r.id_documento_digital is not null or exists (select 1 from requisicao_documentos_doc dd"
				+ " where dd.nr_requisicao = r.nr_requisicao and dd.id_doc_digital is not null)))";
		if (DocumentoGeradoGeracaoLote.SIM.toString().equals(documentoGerado))
			query.addFilter(new Filter(FilterType.SQL, gerada));
		else if (DocumentoGeradoGeracaoLote.NAO.toString().equals(documentoGerado))
			query.addFilter(new Filter(FilterType.SQL, "not " + gerada));
		query.addSQLExpressionField("JA_TEM_REQUISICAO_GERADA", "(case when " + gerada + " then '1' else '0' end)", StandardBasicTypes.STRING);
		return query;
	}

	/**
	 * The configuration of document requests of the institution, or the general one (id 1) when
	 * the institution has none or is null. Kept in a static cache until invalidateCache.
	 */
	public ConfigDocumentos getConfigDocumentos(Long codeInstituic) throws NetpaUserPreferencesException, SIGESException, ConfigurationException,
			MissingContextException, RuleGroupException, TooManyContextParamsException, DataSetException {
		return configDocumentos(codeInstituic);
	}

	/** Whether the request's document has an active template with a file. */
	public boolean getDocumentoRequisicaoTemTemplates(RequisicaoDocumentos requisicao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		if (requisicao == null || requisicao.getTableDocumentos() == null)
			return false;
		return TableDocumentosTemplates.getDataSetInstance().query()
				.equals("tableDocumentos.codeDocumento", requisicao.getTableDocumentos().getCodeDocumento().toString()).equals("ativo", "S")
				.isNotNull("templateId").count() > 0;
	}

	/**
	 * The documents a student may request, priced: the document's emolument with the exemption
	 * (a percentage, then a value) applied, 0 for exempt ones (tipoCobranca "E"). Only public
	 * documents of the institution and course (or of none), of the cycle (or of none), of the
	 * student's course degrees (or of all), within their availability dates. Documents limited to
	 * other student types, or refused by the custom prior validation, are listed with ESTADO_DOC
	 * "DISABLED". The price table has no prices of its own in this model: every table uses the
	 * emolument's value.
	 */
	public RuleResult<SQLDataSet> getDocumentosComPreco(Number tabelaPreco, Number percentagemIsencao, Number valorIsencao, Long codeCurso,
			Long ciclo, String tiposAluno, Long codeInstituic) throws TooManyContextParamsException, MissingContextException,
			IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, RuleGroupException, SIGESException,
			DataSetException, ConfigurationException {
		String valorBase = "coalesce(e.valor, 0)";
		String valor = "(case when d.tipo_cobranca = 'E' then 0 else " + precoComIsencao(valorBase, percentagemIsencao, valorIsencao) + " end)";
		List<Long> tipos = toCodes(tiposAluno);
		String tiposDoAluno = tipos.isEmpty() ? "0 = 1" : "t.cd_tip_alu in (" + join(tipos) + ")";
		String temTipos = "exists (select 1 from tbdocumentos_tipalu t where t.cd_documento = d.cd_documento)";
		String disponivelTipo = "(not " + temTipos + " or exists (select 1 from tbdocumentos_tipalu t where t.cd_documento = d.cd_documento and "
				+ tiposDoAluno + "))";
		String validacaoPrevia = "cast(null as varchar2(4000))";
		Long codeAluno = toLong(getUserAttribute("cd_aluno"));
		if (codeCurso != null && codeAluno != null && existeValidacaoPersonalizada())
			validacaoPrevia = "(case when d.validacao_personalizada = 'S' and d.modo_validacao_previa = 'S' then " + FUNCAO_VALIDACAO
					+ "(d.cd_documento, cast(null as varchar2(6)), " + codeCurso + ", " + codeAluno + ") end)";
		String graus = "(',' || replace(replace(replace(replace(d.graus_curso, '[', ''), ']', ''), '\"', ''), ' ', '') || ',')";

		StringBuilder sql = new StringBuilder();
		sql.append("select x.*, case when x.DISPONIVEL_TIPO_ALUNO = 'N' or x.VALIDACAO_PEDIDO_DOC_PREVIA is not null then 'DISABLED' else 'ENABLED' end ESTADO_DOC\n");
		sql.append("from (select d.cd_documento CD_DOCUMENTO, d.titulo TITULO, g.descricao DESCRICAO, d.cd_grupo CD_GRUPO, d.resumo RESUMO,\n");
		sql.append("        coalesce(d.impersonate_aluno, 'N') IMPERSONATE_ALUNO, d.cd_emolumento CD_EMOLUMENTO, coalesce(d.tipo_cobranca, 'F') TIPO_COBRANCA,\n");
		sql.append("        case when d.tipo_cobranca in ('U', 'E') then coalesce(d.valor_unid_var, eu.valor) end VALOR_UNID_VAR,\n");
		sql.append("        ").append(valorBase).append(" VALOR_BASE,\n");
		sql.append("        ").append(valor).append(" VALOR_TOTAL,\n");
		sql.append("        manu_cxa.desc_moeda(").append(valor).append(", 'EUR') VALOR_TOTAL_DESC,\n");
		sql.append("        case when ").append(temTipos).append(" then 'S' else 'N' end DOC_TEM_TIPOS_ALUNO,\n");
		sql.append("        case when ").append(disponivelTipo).append(" then 'S' else 'N' end DISPONIVEL_TIPO_ALUNO,\n");
		sql.append("        ").append(validacaoPrevia).append(" VALIDACAO_PEDIDO_DOC_PREVIA,\n");
		sql.append("        coalesce(d.permite_urgencia, 'N') PERMITE_URGENCIA, coalesce(d.validar, 'N') VALIDAR_PEDIDO,\n");
		sql.append("        coalesce(d.validacao_personalizada, 'N') VALIDACAO_PERSONALIZADA, coalesce(d.obrig_req_preencher_obs, 'N') OBRIG_REQ_PREENCHER_OBS,\n");
		sql.append("        d.contexto_template CONTEXTO_TEMPLATE, coalesce(d.modo_cobranca_tx_modo_entrega, 'I') MODO_COBRANCA_TX_MODO_ENTREGA,\n");
		sql.append("        (select count(*) from assoc_grupos_periodos ap where ap.cd_grupo_documento = d.cd_grupo) TOTAL_PERIODOS,\n");
		sql.append("        (select count(*) from assoc_grupos_modo_entrega am where am.cd_grupo_documento = d.cd_grupo) TOTAL_MODOS_ENTREGA\n");
		sql.append("      from tbdocumentos d\n");
		sql.append("      left join tbgrupo_documentos g on g.cd_grupo_documento = d.cd_grupo\n");
		sql.append("      left join tbemolume e on e.cd_emolume = d.cd_emolumento\n");
		sql.append("      left join tbemolume eu on eu.cd_emolume = d.emol_unid_var\n");
		sql.append("      where d.publico = 'S'\n");
		sql.append("      and (d.dt_disp_inicio is null or d.dt_disp_inicio <= current_date)\n");
		sql.append("      and (d.dt_disp_fim is null or d.dt_disp_fim >= current_date)\n");
		sql.append("      and not (coalesce(d.permite_geracao_lote, 'N') = 'S' and coalesce(d.perm_aluno_req_doc_ger_lote, 'S') = 'N')\n");
		sql.append("      and (d.cd_instituicao is null").append(codeInstituic == null ? "" : " or d.cd_instituicao = " + codeInstituic).append(")\n");
		sql.append("      and (d.cd_curso is null").append(codeCurso == null ? "" : " or d.cd_curso = " + codeCurso).append(")\n");
		sql.append("      and (d.ciclo is null").append(ciclo == null ? "" : " or d.ciclo = " + ciclo).append(")\n");
		sql.append("      and (d.graus_curso is null or ").append(graus).append(" = ',,'");
		if (codeCurso != null)
			sql.append("\n           or exists (select 1 from cursos c where c.cd_curso = ").append(codeCurso).append("\n                and (").append(graus)
					.append(" like '%,' || c.cd_grau1 || ',%' or ").append(graus).append(" like '%,' || c.cd_grau2 || ',%'))");
		sql.append(")) x");
		return new RuleResult<SQLDataSet>(true, new SQLDataSet(HibernateUtil.getSession(), sql.toString(), SQLDialect.ORACLE));
	}

	/**
	 * The Multibanco references (ENTIDADE, REFERENCIA_MB, VALOR_DESC) of the order's unpaid
	 * account items: its requests' items and its shared delivery fee.
	 */
	public RuleResult<SQLDataSet> getReferenciasMBPedido(Long idPedido) {
		if (idPedido == null)
			return new RuleResult<SQLDataSet>(false).setException(new IllegalArgumentException("Pedido em falta"));
		return new RuleResult<SQLDataSet>(true, referenciasMB("((icc.tipo_id_origem = 3 and icc.id_origem in (select r.nr_requisicao from requisicao_documentos r"
				+ " where r.id_pedido = " + idPedido + ")) or (icc.tipo_id_origem = 4 and icc.id_origem = " + idPedido + "))"));
	}

	/** The Multibanco references (ENTIDADE, REFERENCIA_MB, VALOR_DESC) of the unpaid account items of one request of the order. */
	public RuleResult<SQLDataSet> getReferenciasMBPedidoAndRequisicao(Long idPedido, Long numberRequisicao)
			throws IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException,
			TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException {
		if (idPedido == null || numberRequisicao == null)
			return new RuleResult<SQLDataSet>(false).setException(new IllegalArgumentException("Pedido ou requisição em falta"));
		return new RuleResult<SQLDataSet>(true, referenciasMB("icc.tipo_id_origem = 3 and icc.id_origem = " + numberRequisicao
				+ " and exists (select 1 from requisicao_documentos r where r.nr_requisicao = icc.id_origem and r.id_pedido = " + idPedido + ")"));
	}

	/**
	 * The kinds of petition the profile ("A" student with its idAluno, "D" teacher with its
	 * idFuncionario) may make now, priced: their emolument (or own value) with the exemption
	 * applied. Available when active, of the institution (or of none), with an availability for
	 * the profile within its dates, in the current school year (or any), for the student's course
	 * (or any) and student types (or all).
	 */
	public RuleResult<SQLDataSet> getRequerimentosComValor(Number tabelaPreco, Number percentagemIsencao, Number valorIsencao, String perfil,
			Long codePerfil, Long idIndividuo, Long codeInstituic, Long codeCurso, Long codeAluno) throws TooManyContextParamsException,
			MissingContextException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, RuleGroupException,
			SIGESException, DataSetException, ConfigurationException {
		boolean aluno = "A".equals(perfil);
		String valor = precoComIsencao("coalesce(e.valor, r.valor, 0)", percentagemIsencao, valorIsencao);
		StringBuilder sql = new StringBuilder();
		sql.append("select r.cd_requerimento CD_REQUERIMENTO, r.ds_requerimento DS_REQUERIMENTO, r.resumo RESUMO,\n");
		sql.append("       ").append(valor).append(" VALOR_TOTAL,\n");
		sql.append("       manu_cxa.desc_moeda(").append(valor).append(", 'EUR') VALOR_TOTAL_DESC\n");
		sql.append("from   tbrequerimento r\n");
		sql.append("left join tbemolume e on e.cd_emolume = r.cd_emolume\n");
		sql.append("where  coalesce(r.activo, 'S') = 'S'\n");
		if (codeInstituic != null)
			sql.append("and    (r.cd_instituicao is null or r.cd_instituicao = ").append(codeInstituic).append(")\n");
		else if (!aluno && codePerfil != null)
			sql.append("and    (r.cd_instituicao is null or r.cd_instituicao in (select f.cd_instituicao from funcionarios f where f.id_funcionario = ")
					.append(codePerfil).append("))\n");
		sql.append("and    exists (select 1 from tbrequerimento_disp d\n");
		sql.append("               where d.cd_requerimento = r.cd_requerimento\n");
		sql.append("               and   d.perfil = ").append(aluno ? "'A'" : "'D'").append("\n");
		sql.append("               and   (d.dt_inicio is null or d.dt_inicio <= current_date)\n");
		sql.append("               and   (d.dt_fim is null or d.dt_fim >= current_date)\n");
		sql.append("               and   (d.cd_lectivo is null or exists (select 1 from tblectivo l where l.cd_lectivo = d.cd_lectivo\n");
		sql.append("                      and (l.dt_inicio is null or l.dt_inicio <= current_date) and (l.dt_fim is null or l.dt_fim >= current_date)))\n");
		sql.append("               and   (d.cd_curso is null").append(aluno && codeCurso != null ? " or d.cd_curso = " + codeCurso : "").append(")\n");
		sql.append("               and   (not exists (select 1 from tbrequerimento_tipalu t where t.id_reqto_disp = d.id_reqto_disp)");
		if (aluno && codeCurso != null && codeAluno != null)
			sql.append("\n                      or exists (select 1 from tbrequerimento_tipalu t, tipaluno ta, hist_periodos hp\n")
					.append("                                 where t.id_reqto_disp = d.id_reqto_disp and ta.cd_tip_alu = t.cd_tip_alu\n")
					.append("                                 and hp.id = ta.id_hist_periodo and hp.cd_curso = ").append(codeCurso)
					.append(" and hp.cd_aluno = ").append(codeAluno).append("\n")
					.append("                                 and hp.cd_lectivo = coalesce(d.cd_lectivo, (select max(h.cd_lectivo) from histalun h where h.cd_curso = ")
					.append(codeCurso).append(" and h.cd_aluno = ").append(codeAluno).append(")))");
		sql.append("))");
		return new RuleResult<SQLDataSet>(true, new SQLDataSet(HibernateUtil.getSession(), sql.toString(), SQLDialect.ORACLE));
	}

	/** Whether the request has more than one document row. */
	public boolean getRequisicaoTemMultiplosDocumentos(RequisicaoDocumentos requisicao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		return requisicao != null && RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString()).count() > 1;
	}

	/**
	 * The codes of the active (pending) situations of a request: every situation but concluded,
	 * invalid, cancelled and the custom (final) ones above TOTAL_SITUACOES. Cached until invalidateCache.
	 */
	public RuleResult<List<Long>> getSituacaoesActivasDocumentos() {
		try {
			return new RuleResult<List<Long>>(true, getSituacoesActivas());
		} catch (DataSetException e) {
			return new RuleResult<List<Long>>(false, Collections.<Long> emptyList()).setException(e);
		}
	}

	/** Whether the user is in the group of the certifiers of documents. */
	public boolean isCertificadorDocumentos()
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException {
		return isUserInGroup(GRUPO_CERTIFICACAO);
	}

	/**
	 * Whether the institution (null: the general configuration) charges a shared delivery fee per
	 * order: calculation mode 1 with the fee's emolument set.
	 */
	public boolean isModoPortesPartilhadosAtivo(Long codeInstituic) throws DataSetException {
		ConfigDocumentos config = configDocumentos(codeInstituic);
		return Long.valueOf(1L).equals(config.getModoCalcTxModoEntrega()) && config.getCodeEmolTxModoEntrega() != null;
	}

	/** Whether the institution's fees are debited when the request is made (moment 1, the default), not later (2). */
	public boolean isMomentoGeracaoEmolumentosImediato(Long codeInstituic) throws DataSetException {
		Long momento = configDocumentos(codeInstituic).getMomentoGeraEmol();
		return momento == null || momento.longValue() == 1L;
	}

	/** Whether DOCUMENTOSnet is registered with a premium licence (asks the licence validator). */
	public boolean isPremiumVersion() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		ILicenseValidator validator;
		try {
			validator = DIFIoCRegistry.getRegistry().getImplementation(ILicenseValidator.class, "documentosnet");
		} catch (RuntimeException e) {
			// no licence validator bound: no licence
			return false;
		}
		return validator != null && validator.isRegisteredPremium();
	}

	/** Whether the user is in the group of the supervisors of document requests. */
	public boolean isSupervisorDocumentos()
			throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException {
		return isUserInGroup(GRUPO_SUPERVISAO);
	}

	/**
	 * The document's custom validation before it is requested (validacaoPersonalizada "S"): the
	 * database function documentos.valida_pedido_documento(cd_documento, cd_lectivo, cd_curso,
	 * cd_aluno) when one is installed, whose text (blank: valid) is a warning for the student.
	 * Without that function there is no custom validation: success with null.
	 */
	public RuleResult<String> validacaoPedidoDocumento(Long codeDocumento, String anoLectivo, Long codeCurso, Long codeAluno) {
		try {
			TableDocumentos documento = codeDocumento == null ? null : siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
			if (documento == null)
				return new RuleResult<String>(false).setException(new IllegalArgumentException("Documento " + codeDocumento + " inexistente"));
			if (!"S".equals(documento.getValidacaoPersonalizada()) || !existeValidacaoPersonalizada())
				return new RuleResult<String>(true, null);
			try (PreparedStatement statement = connection().prepareStatement("select " + FUNCAO_VALIDACAO + "(?, ?, ?, ?) from dual")) {
				statement.setLong(1, codeDocumento);
				statement.setString(2, anoLectivo);
				setLong(statement, 3, codeCurso);
				setLong(statement, 4, codeAluno);
				try (ResultSet row = statement.executeQuery()) {
					return new RuleResult<String>(true, row.next() ? row.getString(1) : null);
				}
			}
		} catch (Exception e) {
			return new RuleResult<String>(false).setException(e);
		}
	}

	/** Whether the request belongs to the current employee. */
	public boolean verificaRequisicaoPertenceFuncionario(Long numberRequisicao)
			throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		return isDonoRequisicao(getRequisicao(numberRequisicao));
	}

	/** Clears the caches when they were read from another database than the current one. */
	private static void checkCacheDatabase() {
		Object database = HibernateUtil.getSessionFactory();
		if (database != cacheDatabase) {
			invalidateCache();
			cacheDatabase = database;
		}
	}

	/** The configuration of the institution or the general one, through the static cache. */
	private ConfigDocumentos configDocumentos(Long codeInstituic) throws DataSetException {
		checkCacheDatabase();
		Long key = codeInstituic == null ? CONFIG_GERAL : codeInstituic;
		ConfigDocumentos config = CACHE_CONFIG.get(key);
		if (config == null) {
			ConfigDocumentos instituicao = codeInstituic == null ? null
					: siges.getDocumentos().getConfigDocumentosDataSet().query().equals("tableInstituicId", codeInstituic.toString()).singleValue();
			config = ConfigDocumentos.getInstance(instituicao == null ? 1L : instituicao.getId());
			if (config == null)
				throw new DataSetException("A configuração geral dos documentos (id 1) não existe");
			CACHE_CONFIG.put(key, config);
		}
		return config;
	}

	/** Whether the custom validation function is installed in the database. */
	private boolean existeValidacaoPersonalizada() throws DataSetException {
		try (ResultSet procedures = connection().getMetaData().getProcedures(null, "DOCUMENTOS", "VALIDA_PEDIDO_DOCUMENTO")) {
			return procedures.next();
		} catch (SQLException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	/** The current employee's code (the session user's cd_funcionario), or null (no context, student...). */
	private Long getCodeFuncionarioActual() {
		return toLong(getUserAttribute("cd_funcionario"));
	}

	private static Long getCodeInstituic(RequisicaoDocumentos requisicao) {
		return requisicao.getAlunos() == null || requisicao.getAlunos().getCursos() == null ? null
				: requisicao.getAlunos().getCursos().getTableInstituicId();
	}

	private static Long getCodeSituacao(RequisicaoDocumentos requisicao) {
		return requisicao == null || requisicao.getTableSituacaoRequisicao() == null ? null
				: requisicao.getTableSituacaoRequisicao().getCodeSituacaoRequisicao();
	}

	private static Long getCodeSituacao(Requerimento requerimento) {
		return requerimento == null || requerimento.getTableRequerimentoSit() == null ? null : requerimento.getTableRequerimentoSit().getCodeSituacao();
	}

	/** When the request was last concluded (its history), else its last update. */
	private Date getDataConclusao(RequisicaoDocumentos requisicao) throws DataSetException {
		try (PreparedStatement statement = connection()
				.prepareStatement("select max(dt_alteracao) from hist_alt_sit_doc where nr_requisicao = ? and cd_sit_nova = ?")) {
			statement.setLong(1, requisicao.getNumberRequisicao());
			statement.setLong(2, DocumentosConstants.SITUACAO_CONCLUIDO);
			try (ResultSet row = statement.executeQuery()) {
				Timestamp data = row.next() ? row.getTimestamp(1) : null;
				return data != null ? data : requisicao.getDateActualizacao();
			}
		} catch (SQLException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	/** The codes of the active situations, read from the situations table once (until invalidateCache). */
	private List<Long> getSituacoesActivas() throws DataSetException {
		checkCacheDatabase();
		List<Long> situacoes = cacheSituacoesActivas;
		if (situacoes == null) {
			List<Long> finais = Arrays.asList(DocumentosConstants.SITUACAO_CONCLUIDO, DocumentosConstants.SITUACAO_INVALIDO,
					DocumentosConstants.SITUACAO_CANCELADO);
			situacoes = new ArrayList<Long>();
			for (TableSituacaoRequisicao situacao : siges.getDocumentos().getTableSituacaoRequisicaoDataSet().query()
					.sortBy("codeSituacaoRequisicao", SortMode.ASCENDING).asList()) {
				Long code = situacao.getCodeSituacaoRequisicao();
				if (!finais.contains(code) && !isSituacaoPersonalizada(code))
					situacoes.add(code);
			}
			situacoes = Collections.unmodifiableList(situacoes);
			cacheSituacoesActivas = situacoes;
		}
		return situacoes;
	}

	private Object getUserAttribute(String name) {
		IDIFUser user = getUser();
		return user == null ? null : user.getAttribute(name);
	}

	private IDIFUser getUser() {
		return context == null || context.getSession() == null ? null : context.getSession().getUser();
	}

	/** Whether the document needs a certification (signature): institutional, personal or both. */
	private static boolean isCertificacaoRequerida(TableDocumentos documento) {
		String scope = documento == null || documento.getReqCertificacao() == null ? "" : documento.getReqCertificacao().trim().toUpperCase();
		return "I".equals(scope) || "P".equals(scope) || "IP".equals(scope);
	}

	/** Whether the document's certification includes a personal signature. */
	private static boolean isCertificacaoPessoal(TableDocumentos documento) {
		String scope = documento == null || documento.getReqCertificacao() == null ? "" : documento.getReqCertificacao().trim().toUpperCase();
		return "P".equals(scope) || "IP".equals(scope);
	}

	/** Whether the current employee owns the request. */
	private boolean isDonoRequisicao(RequisicaoDocumentos requisicao) {
		Long codeFuncionario = getCodeFuncionarioActual();
		return requisicao != null && codeFuncionario != null && requisicao.getFuncionarios() != null
				&& codeFuncionario.equals(requisicao.getFuncionarios().getCodeFuncionario());
	}

	/** Whether the employee is in the list ("12,40," or " 12, 40"), or the list is empty. */
	private static boolean isListadoOuListaVazia(String lista, Long codeFuncionario) {
		List<Long> codes = toCodes(lista);
		return codes.isEmpty() || codes.contains(codeFuncionario);
	}

	/** Whether the latest signature request of the request is addressed to the current employee. */
	private boolean isPedidoAssinaturaDirigidoAoFuncionario(RequisicaoDocumentos requisicao) throws DataSetException {
		Long codeFuncionario = getCodeFuncionarioActual();
		if (requisicao == null || codeFuncionario == null)
			return false;
		List<PedidoAssinaturaDocumento> pedidos = PedidoAssinaturaDocumento.getDataSetInstance().query()
				.equals(PedidoAssinaturaDocumento.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString())
				.sortBy("id", SortMode.DESCENDING).asList();
		return !pedidos.isEmpty() && pedidos.get(0).getFuncionarios() != null
				&& codeFuncionario.equals(pedidos.get(0).getFuncionarios().getCodeFuncionario());
	}

	/** A custom situation: above TOTAL_SITUACOES and not one of the module's own (a delivery mode's final situation). */
	private static boolean isSituacaoPersonalizada(Long codeSituacao) {
		return codeSituacao != null && codeSituacao > TOTAL_SITUACOES && !SITUACOES_ESPECIAIS.contains(codeSituacao);
	}

	/** isSupervisorDocumentos for the callers that may not throw IdentityManagerException. */
	private boolean isSupervisor() throws RuleGroupException {
		try {
			return isUserInGroup(GRUPO_SUPERVISAO);
		} catch (IdentityManagerException e) {
			throw new RuleGroupException("Não foi possível obter os grupos do utilizador", e);
		}
	}

	private boolean isUserInGroup(String group) throws IdentityManagerException {
		IDIFUser user = getUser();
		if (user == null)
			return false;
		Collection<String> groups = user.getGroupIDs();
		return groups != null && groups.contains(group);
	}

	/** "a,b,c" of the codes. */
	private static String join(List<Long> codes) {
		StringBuilder text = new StringBuilder();
		for (Long code : codes)
			text.append(text.length() > 0 ? "," : "").append(code);
		return text.toString();
	}

	/**
	 * Whether the current employee may act on the request: he owns it, or no one owns it and he is
	 * one of the document's employees (TableDocumentosFuncionarios) or the document has none.
	 */
	private boolean podeActuar(RequisicaoDocumentos requisicao) throws DataSetException {
		Long codeFuncionario = getCodeFuncionarioActual();
		if (requisicao == null || codeFuncionario == null)
			return false;
		if (requisicao.getFuncionarios() != null)
			return codeFuncionario.equals(requisicao.getFuncionarios().getCodeFuncionario());
		if (requisicao.getTableDocumentos() == null)
			return true;
		List<Long> funcionarios = new ArrayList<Long>();
		for (TableDocumentosFuncionarios row : siges.getDocumentos().getTableDocumentosFuncionariosDataSet()
				.query().equals("tableDocumentos.codeDocumento", requisicao.getTableDocumentos().getCodeDocumento().toString()).asList())
			funcionarios.add(row.getFuncionarios().getCodeFuncionario());
		return funcionarios.isEmpty() || funcionarios.contains(codeFuncionario);
	}

	/**
	 * Whether the current employee may act on the petition: he owns it, or no one owns it and he
	 * is one of the employees of its kind (TableRequerimentoFunc) or the kind has none.
	 */
	private boolean podeActuar(Requerimento requerimento) throws DataSetException {
		Long codeFuncionario = getCodeFuncionarioActual();
		if (requerimento == null || codeFuncionario == null)
			return false;
		if (requerimento.getFuncionarios() != null)
			return codeFuncionario.equals(requerimento.getFuncionarios().getCodeFuncionario());
		if (requerimento.getTableRequerimento() == null)
			return true;
		List<Long> funcionarios = new ArrayList<Long>();
		for (TableRequerimentoFunc row : siges.getDocumentos().getTableRequerimentoFuncDataSet().query()
				.equals("tableRequerimento.codeRequerimento", requerimento.getTableRequerimento().getCodeRequerimento().toString()).asList())
			funcionarios.add(row.getFuncionarios().getCodeFuncionario());
		return funcionarios.isEmpty() || funcionarios.contains(codeFuncionario);
	}

	private boolean podeActuarOuSupervisor(RequisicaoDocumentos requisicao) throws DataSetException, IdentityManagerException {
		return podeActuar(requisicao) || (getCodeFuncionarioActual() != null && isUserInGroup(GRUPO_SUPERVISAO));
	}

	/**
	 * The SQL of a price: the base with the exemption applied, a percentage first and then a
	 * value, never below 0, rounded to cents. The numbers are written from BigDecimal values.
	 */
	private static String precoComIsencao(String base, Number percentagemIsencao, Number valorIsencao) {
		BigDecimal percentagem = toBigDecimal(percentagemIsencao).max(BigDecimal.ZERO).min(BigDecimal.valueOf(100));
		BigDecimal valor = toBigDecimal(valorIsencao).max(BigDecimal.ZERO);
		return "greatest(round(" + base + " * (100 - " + percentagem.toPlainString() + ") / 100, 2) - " + valor.toPlainString() + ", 0)";
	}

	/** The references of the unpaid, not annulled account items that match the SQL condition on "icc". */
	private SQLDataSet referenciasMB(String condicaoItems) {
		String sql = "select tr.entidade ENTIDADE, tr.referencia_fmt REFERENCIA_MB,\n"
				+ "       manu_cxa.desc_moeda(sum(icc.vl_total - coalesce(icc.vl_pago, 0)), max(icc.cd_moeda)) VALOR_DESC,\n"
				+ "       sum(icc.vl_total - coalesce(icc.vl_pago, 0)) VALOR\n"
				+ "from   itemscc icc\n"
				+ "join   referencia_itemscc tri on tri.nr_conta = icc.nr_conta and tri.id_ifinanceira = icc.id_ifinanceira and tri.item_conta = icc.item_conta\n"
				+ "join   referencias tr on tr.nr_conta = tri.nr_conta and tr.id_ifinanceira = tri.id_ifinanceira and tr.nr_referencia = tri.nr_referencia\n"
				+ "where  " + condicaoItems + "\n"
				+ "and    coalesce(icc.anulado, 'N') <> 'S'\n"
				+ "and    coalesce(icc.vl_pago, 0) < icc.vl_total\n"
				+ "group by tr.entidade, tr.referencia_fmt\n"
				+ "order by tr.entidade, tr.referencia_fmt";
		return new SQLDataSet(HibernateUtil.getSession(), sql, SQLDialect.ORACLE);
	}

	private static void setLong(PreparedStatement statement, int index, Long value) throws SQLException {
		if (value == null)
			statement.setNull(index, java.sql.Types.NUMERIC);
		else
			statement.setLong(index, value);
	}

	/** Whether the request has a document, without the rules' context exceptions. */
	private boolean temDocumentos(RequisicaoDocumentos requisicao) throws DataSetException {
		return requisicao.getIdDocumentoDigital() != null || RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString())
				.isNotNull("idDocDigital").count() > 0;
	}

	private static BigDecimal toBigDecimal(Number value) {
		if (value == null)
			return BigDecimal.ZERO;
		try {
			return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** The numeric codes of a list like " 1,3," or "[12, 40]" (other items are left out). */
	private static List<Long> toCodes(String lista) {
		Set<Long> codes = new LinkedHashSet<Long>();
		if (lista != null)
			for (String item : lista.replace("[", "").replace("]", "").replace("\"", "").split("[,;]")) {
				Long code = toLong(item);
				if (code != null)
					codes.add(code);
			}
		return new ArrayList<Long>(codes);
	}

	private static Long toLong(Object value) {
		if (value == null)
			return null;
		if (value instanceof Long)
			return (Long) value;
		String text = value.toString().trim();
		if (text.isEmpty())
			return null;
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(text).longValueExact();
			} catch (RuntimeException notNumber) {
				return null;
			}
		}
	}
}
