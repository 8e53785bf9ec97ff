/*
 * Runs a staff screen for managing document requests. It fills the search form's option lists,
 * builds a filtered AJAX grid of requests, and handles grid edits and deletions that arrive as
 * REST PUT and DELETE requests. It also serves uploads, zipped downloads and signature requests.
 * Filter values arrive as form parameters, several of them kept in session scope, and execute
 * fills in defaults before the grid query reads them. A PUT first takes any observation document
 * that submitAdicionarDocObsForm stored in session under a per-request key, then passes the change
 * to alterarRequisicao, which calls the documents flow.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.siges.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.PlainText;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.comum.CopyValueCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.AccaoRequisicaoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.DetalheRequisicaoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.InfoAlunoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.TituloRequisicaoDocCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.UltimaObservacaoCalcField;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.PedidoAssinaturaDocumento;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.users.FuncionarioUser;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.ZipPackagerUtil;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The members context, siges, messages, repositoryManager and getDocumentosFlow are used
 * throughout but are not declared in this class, so they are inherited through AbstractGestao.
 */
@StageDefinition(name = "Gestão de Documentos", service = "GestaoDocumentosService")
@View(target = "documentosnet/bo/documentos/GestaoDocumentos.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class GestaoDocumentos extends AbstractGestao{

	/**
	 * Prefix of the session key for a pending observation document. The full key appends a dash
	 * and the request number, for example "DOCUMENTO_OBS_SESSION_ID-1234".
	 * submitAdicionarDocObsForm writes the key and the PUT branch of getRequisicoesDocumentos
	 * reads and clears it.
	 */
	private static final String DOCUMENTO_OBS_SESSION_ID = "DOCUMENTO_OBS_SESSION_ID";
	
	/**
	 * Operation codes sent as the "operacao" attribute of a grid PUT body and matched in
	 * alterarRequisicao; validar, invalidar, concluir and reabrir are also offered by
	 * getBulkActions.
	 */
	public static String DO_VALIDAR = "validar";
	public static String DO_INVALIDAR = "invalidar";
	public static String DO_CONCLUIR = "concluir";
	public static String DO_REABRIR = "reabrir";
	public static String DO_ASSINAR = "assinar";
	public static String DO_REGERAR = "regerar";
	public static String DO_ACTIVAR = "activar";
	public static String DO_CONCLUIR_MODO_ENTREGA = "concluirModoEntrega";
	
	/**
	 * Take-ownership operation; alterarRequisicao passes the employee code to the flow as text for
	 * this one instead of as a Long.
	 */
	public static final String DO_TOMAR_POSSE  = "tomarPosse";
	
	/**
	 * File uploaded through the documentUpload form; submit only stores it when
	 * requisicaoIDDocumentoUpload is also set.
	 */
	@Parameter(linkToForm = "documentUpload")
	protected DocumentRepositoryEntry docEntry;
	
	/**
	 * Observation document attached to a state change; submitAdicionarDocObsForm puts it in
	 * session keyed by request number until the next PUT for that request uses it.
	 */
	@Parameter(linkToForm = "paymentAnalyserForm")
	protected DocumentRepositoryEntry docObsEntry;
	
	/**
	 * Current employee; the institutional e-mail of this user's individual is handed to
	 * AccaoRequisicaoCalcField when the grid is built.
	 */
	@InjectFuncionario
	protected FuncionarioUser funcionarioUser;
	
	/**
	 * Handler filter read by getRequisicoesDocumentos: "T" shows all requests (optionally narrowed
	 * by employee name), "V" shows unassigned requests, and "PT" shows unassigned requests this
	 * employee may handle. Any other value, such as the default "P", shows requests assigned to
	 * the current user.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroNomeFuncionario", value = "T")
	protected String filtroFuncionarioTipo;
	
	/**
	 * Lower bound of the request-date range, used only when filtroTipoDataPedido is "E" and
	 * filtroDataPedidoAte is also set.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoDe;
	
	/**
	 * Upper bound of the request-date range; ignored unless filtroDataPedidoDe is set too and the
	 * period type is "E".
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoAte;
	
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected Long filtroNumeroRequisicao;
	
	/**
	 * Only applied when filtroFuncionarioTipo is "T"; spaces become SQL wildcards in a LIKE match
	 * on the handler's name.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected String filtroNomeFuncionario;
	
	/**
	 * Situation filter type: "T" adds no filter, "A" keeps the situations the rules report as
	 * active, "C" keeps those awaiting certification, and "S" uses filtroSituacao.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroSituacao", value = "S")
	protected String filtroTipoSituacao;
	
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected Long filtroSituacao;
	
	/**
	 * Request-date period: "T" all, "H" today, "S" last seven days, "M" since the first day of the
	 * month, and "E" between the two date fields.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroDataPedidoDe,filtroDataPedidoAte", value = "E")
	protected String filtroTipoDataPedido;
	
	/**
	 * Course codes; when set, the filter joins through the request's current account to the
	 * student's course.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected StringArray filtroCurso;
	
	/**
	 * Cycle codes, matched against the cycle of either degree of the row's course.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected StringArray filtroCiclo;
	
	/**
	 * If the text parses as a Long it is matched against the student code, otherwise against the
	 * requester's full name with spaces turned into wildcards.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected String filtroNomeRequerente;
	
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected String filtroDocumento;
	
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected Long filtroNumeroPedido;
	
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected Long filtroInstituicao;
	
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected String filtroAnoCurricular;
	
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected Date filtroDataMatricula;
	
	/**
	 * The value -1 stands for all groups and adds no filter, matching the first entry of
	 * getOpcoesGruposDocumento.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected Long filtroGrupoDocumento;
	
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected String filtroModoEntrega;
	
	/**
	 * Request that receives the uploaded file in submit.
	 */
	@Parameter(linkToForm = "documentUpload")
	protected Long requisicaoIDDocumentoUpload;
	
	/**
	 * docID
	 */
	@Parameter(linkToForm = "documentUpload")
	protected Long requisicaoIDDocumentoIDUpload;
	
	/**
	 * Request whose eligible signers getFuncionariosPodemAssinar lists; when it is null, that
	 * method returns an empty combo box.
	 */
	@Parameter(linkToForm = "documentRequestSignature")
	protected Long requisicaoIDDocumentoRequestSignature;
	
	/**
	 * Funcionário que deve assinar
	 */
	@Parameter(linkToForm = "documentRequestSignature")
	protected Long codeFuncionarioDelegar;
	
	
	
	/**
	 * Urgency filter; empty or "T" adds no condition, and any other value is compared with the
	 * urgente column.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected String filtroUrgente;
	
	/**
	 * Utilizado para guardar os erros de validações dos formulários
	 */
	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	@InjectMessages
	protected Map<String, String> stageMessages;
	
	/**
	 * Same supervisor check that getRequisicoesDocumentos passes as the fourth argument of
	 * setHandleRESTActions.
	 */
	public Boolean getFuncionarioPodeRemoverDocumentos() throws MissingContextException, FlowException, TooManyContextParamsException, RuleGroupException, IdentityManagerException{
		return getDocumentosFlow().getDocumentosRules().isSupervisorDocumentos();
	}
	
	/**
	 * Builds the situation-type options; the certification entry "C" appears only for users the
	 * rules mark as document certifiers.
	 */
	public List<Option<String>> getOpcoesFiltroTipoSituacoes() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException{
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("todos")));
		result.add(new Option<String>("A", stageMessages.get("activos")));
		if(getIsCertificadorDocumentos())
			result.add(new Option<String>("C", stageMessages.get("aguardamCertificacao")));
		result.add(new Option<String>("S", stageMessages.get("situacaoEspecifica")));
		return result;
	}
	
	
	/**
	 * Codes here must match the branches on filtroTipoDataPedido in getRequisicoesDocumentos.
	 */
	public List<Option<String>> getOpcoesFiltroDataPedido() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("todos")));
		result.add(new Option<String>("H", stageMessages.get("hoje")));
		result.add(new Option<String>("S", stageMessages.get("semana")));
		result.add(new Option<String>("M", stageMessages.get("mes")));
		result.add(new Option<String>("E", stageMessages.get("entreDatas")));
		return result;
	}
	
	/**
	 * Lists every request situation, using codeSituacaoRequisicao as value and descricao as label.
	 */
	public List<Option<String>> getOpcoesFiltroSituacoesDocumento() throws DataSetException {
		Query<TableSituacaoRequisicao> query = siges.getDocumentos().getTableSituacaoRequisicaoDataSet().query();
		return Option.listToOptions(query.asList(), "codeSituacaoRequisicao", "descricao");
	}
	
	/**
	 * Prepends a "-1" entry meaning all groups, which the grid filter treats as no restriction.
	 */
	public List<Option<String>> getOpcoesGruposDocumento() throws DataSetException {
		List<Option<String>> options = new ArrayList<Option<String>>();
		options.add(new Option<String>("-1", messages.get("todosGruposDocumentos")));
		Query<TableGrupoDocumentos> query = siges.getDocumentos().getTableGrupoDocumentosDataSet().query();
		options.addAll(Option.listToOptions(query.asList(), "codeGrupoDocumento", "descricao"));
		return options;
	}

	/**
	 * Applies one state change to a request and returns the flow's result. Any observation
	 * document is stored in the repository first so its id can be passed to whichever flow method
	 * runs. The operation code picks the flow method, and a code that matches no branch leaves the
	 * result null.
	 */
	private FlowActionResult<Boolean> alterarRequisicao(String operacaoEfectuar, Long numberRequisicaoAlterar, String motivoAlteracaoEstado, String publicoMotivo, DocumentRepositoryEntry docObs) throws Exception {
		Long docObsId = null;
		if(docObs != null){
			IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			docObsId = documentRepositoryManager.addDocument(docObs, context).getId();
		}
		
		FlowActionResult<Boolean> actionResult = null;
		
		// The session user's cd_funcionario attribute is parsed as a Long; a non-numeric value
		// throws NumberFormatException before any flow call.
		Long codFuncionario = Long.parseLong(context.getSession().getUser().getAttribute("cd_funcionario").toString());
		if(DO_VALIDAR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().validarRequisicaoDocumento(numberRequisicaoAlterar, codFuncionario, publicoMotivo, motivoAlteracaoEstado, docObsId);
		} else if(DO_CONCLUIR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().concluirRequisicaoDocumento(numberRequisicaoAlterar, codFuncionario, repositoryManager, publicoMotivo, motivoAlteracaoEstado, docObsId);
		} else if(DO_INVALIDAR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().invalidarRequisicaoDocumento(numberRequisicaoAlterar, motivoAlteracaoEstado, docObsId, codFuncionario, publicoMotivo);
		} else if(DO_CONCLUIR_MODO_ENTREGA.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().concluirModoEntregaRequisicaoDocumento(numberRequisicaoAlterar, codFuncionario, publicoMotivo, motivoAlteracaoEstado, docObsId);			
		} else if(DO_REABRIR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().reabrirRequisicaoDocumento(numberRequisicaoAlterar, codFuncionario, publicoMotivo, motivoAlteracaoEstado, docObsId);		
		} else if(DO_ACTIVAR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().activarRequisicaoDocumento(numberRequisicaoAlterar, codFuncionario, publicoMotivo, motivoAlteracaoEstado, docObsId);
		} else if(DO_TOMAR_POSSE.equals(operacaoEfectuar)){
			String codeFuncionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
			actionResult = getDocumentosFlow().tomarPosseRequisicaoDocumento(numberRequisicaoAlterar, codeFuncionario, publicoMotivo, motivoAlteracaoEstado, docObsId);
		} else if(DO_ASSINAR.equals(operacaoEfectuar)){
			// The request is loaded to get its digital document id, because both session keys for
			// signing are suffixed with it.
			RequisicaoDocumentos requisicao = getDocumentosFlow().getDocumentosRules().getRequisicao(numberRequisicaoAlterar);
			DocumentRepositoryEntry docSigned = null;
			Object docSignedObj = context.getSession().getAttribute("SIGNED_PDF_IN_SESSION"+requisicao.getIdDocumentoDigital());
			if(docSignedObj != null){
				docSigned = (DocumentRepositoryEntry) docSignedObj;
			}
			Object sendDocumentoToExternalSystemObj = context.getSession().getAttribute("EXTERNAL_SYSTEM_SEND_DOCUMENT_IN_SESSION"+requisicao.getIdDocumentoDigital());
			Boolean sendDocumentoToExternalSystem = false;
			if(sendDocumentoToExternalSystemObj != null){
				sendDocumentoToExternalSystem = (Boolean) sendDocumentoToExternalSystemObj;
			}
			
			// When no signed PDF is in session but the external-send flag is true, success is
			// reported without calling the flow. Otherwise personal signing runs, with docSigned
			// possibly null.
			if(docSigned == null && sendDocumentoToExternalSystem){
				// sucess
				actionResult = new FlowActionResult<Boolean>(FlowActionResults.SUCCESS);
				actionResult.setValue(true);
			}else{
				actionResult = getDocumentosFlow().assinarPessoalmenteRequisicaoDocumento(requisicao, repositoryManager, docSigned, codFuncionario);
			}
			
			// Both session attributes are reset to null after a result is obtained, so a later
			// sign reads fresh values; an exception thrown by the flow call skips these two lines.
			context.getSession().addAttribute("SIGNED_PDF_IN_SESSION"+requisicao.getIdDocumentoDigital(), null);
			context.getSession().addAttribute("EXTERNAL_SYSTEM_SEND_DOCUMENT_IN_SESSION"+requisicao.getIdDocumentoDigital(), null);
		} else if(DO_REGERAR.equals(operacaoEfectuar)){
			actionResult = getDocumentosFlow().regerarDocumentoAutomaticoRequisicao(numberRequisicaoAlterar, repositoryManager, false);
		}
		return actionResult;
	}
	
	/**
	 * Streams a zip holding every generated PDF of the request named by the
	 * "requisicaoparadownload" parameter.
	 */
	@OnDocument("downloadDocumento")
	protected IDocumentResponse downloadDocumentoRequisicao() throws Exception {
		String nrRequisicao = context.getRequest().getParameter("requisicaoparadownload").toString();
		RequisicaoDocumentos requisicao = RequisicaoDocumentos.getInstance(Long.valueOf(nrRequisicao));
		
		// A request number with no matching request ends in a BusinessException rather than an
		// empty zip.
		if (requisicao == null) {
			throw new BusinessException("A requisição selecionada não existe");
		}
		
		DocumentRepositoryEntry documentoGerado = null;

		// Only document rows with a digital document id are kept, so each one has a repository
		// entry to fetch.
		List<RequisicaoDocumentosDoc> documentosRequisicao = RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(),
						nrRequisicao)
				.isNotNull("idDocDigital").asList();
		
		// The zip is named after the document type's title, for example "Certidao" becomes
		// "Certidao.zip". Each entry is named from its own row title plus ".pdf".
		String outFilename = TableDocumentos.getInstance(requisicao.getTableDocumentosId()).getTitulo() + ".zip";
		
		ZipPackagerUtil zipPackagerUtil = new ZipPackagerUtil(outFilename);
		
		for(RequisicaoDocumentosDoc documento : documentosRequisicao)
		{
			documentoGerado = this.repositoryManager.getDocument(documento.getIdDocDigital());
			zipPackagerUtil.addEntryFromBuffer(documentoGerado.getBytes(),documento.getTitulo()+".pdf");
		}
		
		DocumentResponseGenericImpl response = new DocumentResponseGenericImpl(outFilename, "zip");
		
		response.setData(new ByteArrayInputStream(zipPackagerUtil.getZipFileContent()));
			
		return response;
	}
	
	
	
	/**
	 * Fills defaults for filters that have no value yet. Because these are session-scoped, a value
	 * chosen once persists. On a first visit a certifier gets "A", "T" and "T", while other staff
	 * get "A", "P" and "T" for situation, handler and date period.
	 */
	@Execute
	public void execute() throws DataSetException, IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException {
		if(filtroTipoSituacao == null)
			filtroTipoSituacao = "A";
		if(filtroFuncionarioTipo == null){
			if(getIsCertificadorDocumentos())
				filtroFuncionarioTipo = "T";
			else
				filtroFuncionarioTipo = "P";
		}
		if(filtroTipoDataPedido == null)
			filtroTipoDataPedido = "T";
	}
	
	/**
	 * Only these four operations are offered for bulk use; the other operation codes reach
	 * alterarRequisicao only through single-row PUTs.
	 */
	public List<Option<String>> getBulkActions() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>(DO_VALIDAR, stageMessages.get("validar")));
		result.add(new Option<String>(DO_INVALIDAR, stageMessages.get("invalidar")));
		result.add(new Option<String>(DO_CONCLUIR, stageMessages.get("concluir")));
		result.add(new Option<String>(DO_REABRIR, stageMessages.get("reabrir")));
		return result;
	}
	
	/**
	 * Builds the request grid. It adds calculated and SQL fields, joins and one filter per set
	 * search field, then sorts by request number descending. When the call is a REST PUT or
	 * DELETE, it also carries out the change before returning the response.
	 */
	@SuppressWarnings("unused")
	@OnAJAX("requisicoesdocumentos")
	public IJSONResponse getRequisicoesDocumentos() throws DataSetException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, IdentityManagerException, NetpaUserPreferencesException, ConfigurationException, InternalFrameworkException, SIGESException {
		
		// Columns read for each row; the calculated fields and the JSP can read these values from
		// the record.
		String[] fields = {"idDocumentoDigital",
				"numberRequisicao",
				RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO(),
				RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().NOME(),
				RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(),
				RequisicaoDocumentos.FK().tableDocumentos().REQCERTIFICACAO(),
				RequisicaoDocumentos.FK().tableModoEntrega().CODEMODOENTREGA(),
				RequisicaoDocumentos.FK().tableModoEntrega().DESCRICAO(),
				RequisicaoDocumentos.FK().tableDocumentos().TITULO(),
				RequisicaoDocumentos.FK().tableDocumentos().CODEDOCUMENTO(),
				RequisicaoDocumentos.FK().tableModoEntrega().DISPUPLOADDOC(),
				RequisicaoDocumentos.FK().tableDocumentos().TIPOCERTIFICACAOPESSOAL(),
				RequisicaoDocumentos.FK().tableDocumentos().SIGNATUREPAGE(),
				RequisicaoDocumentos.FK().tableDocumentos().SIGNATUREPOSITIONHORIZONTAL(),
				RequisicaoDocumentos.FK().tableDocumentos().SIGNATUREPOSITIONVERTICAL(),
				RequisicaoDocumentos.FK().tableDocumentos().TEMPLATEGERLOTE(),
				RequisicaoDocumentos.FK().tableDocumentos().CONFIGSIGNATUREID(),
				RequisicaoDocumentos.FK().tableDocumentos().TEMCERTIFICACAO(),
				RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(),
				RequisicaoDocumentos.FK().tableSituacaoRequisicao().DESCRICAO(),
				RequisicaoDocumentos.FK().funcionarios().individuo().NOME(),
				RequisicaoDocumentos.FK().alunos().cursos().tableInstituic().DESCINSTITUIC(),
				RequisicaoDocumentos.FK().alunos().cursos().tableInstituic().DESCINSTABR(),
				RequisicaoDocumentos.FK().alunos().id().CODEALUNO(),
				RequisicaoDocumentos.FK().alunos().id().CODECURSO(),
				"urgente",
				RequisicaoDocumentos.FK().funcionarios().CODEFUNCIONARIO(),
				RequisicaoDocumentos.FK().funcionarios().individuo().IDINDIVIDUO(),
				RequisicaoDocumentos.FK().histalun().alunos().individuo().IDINDIVIDUO(),
				RequisicaoDocumentos.FK().histalun().alunos().id().CODEALUNO(),
				RequisicaoDocumentos.FK().histalun().alunos().id().CODECURSO(),
				"codigoValidacao"
		};
		
		JSONResponseDataSetGrid<RequisicaoDocumentos> response = new JSONResponseDataSetGrid<RequisicaoDocumentos>(siges.getDocumentos().getRequisicaoDocumentosDataSet(),fields);
		
		// Distinct entities keep a request from appearing once per matching row when joins, such
		// as the one through alunoses, reach several rows.
		response.setDistinctEntities(true);
		// Left outer join so requests with no student still appear.
		response.addField(RequisicaoDocumentos.FK().alunos().individuo().IDINDIVIDUO(), JoinType.LEFT_OUTER_JOIN);
		// Calculated fields are evaluated per record. The action field receives the flow, the
		// user's employee code and e-mail so it can decide which actions to show.
		response.addCalculatedField("accaoRequisicaoCalc", new AccaoRequisicaoCalcField(stageMessages, getDocumentosFlow(),
					NetpaUserPreferences.getUserPreferences(context).getCodeFuncionario(), funcionarioUser.getIndividuo().getEmailInst(), siges));
		response.addCalculatedField("codigoValidacaoCopyCalc", new CopyValueCalcField(stageMessages));
		response.addCalculatedField("detalheRequisicaoCalc", new DetalheRequisicaoCalcField(stageMessages, context.getSession(), getDocumentosFlow()));	
		// Shows the abbreviated institution name when present, otherwise the full name.
		response.addCalculatedField("instituicaoCalc", new NVL(RequisicaoDocumentos.FK().alunos().cursos().tableInstituic().DESCINSTABR(),
					RequisicaoDocumentos.FK().alunos().cursos().tableInstituic().DESCINSTITUIC()));
		response.addCalculatedField("infoAlunoCalc", new InfoAlunoCalcField(context.getSession()));
		response.addCalculatedField("tituloCalc", new TituloRequisicaoDocCalcField(messages));
		// Empty placeholder column; it and the action column are kept out of exports at the
		// setFieldsToExcludeFromExport call.
		response.addCalculatedField("operacao", new PlainText(""));
		response.addCalculatedField("ultimaObservacao", new UltimaObservacaoCalcField(siges));
		
		// Correlated subquery, where this_ is the main table's alias. It returns the curricular
		// year from the student's histalun row for the academic year that manu_cse.last_lectivo
		// gives for that course and student.
		StringBuffer sqlCDCurr = new StringBuffer();
		sqlCDCurr.append("(select h.cd_a_s_cur\n");
		sqlCDCurr.append(" from   histalun h, alunos a\n");
		sqlCDCurr.append(" where  h.cd_lectivo = manu_cse.last_lectivo(this_.cd_curso, this_.cd_aluno)\n");
		sqlCDCurr.append(" and    h.cd_curso   = a.cd_curso\n");
		sqlCDCurr.append(" and    h.cd_aluno   = a.cd_aluno\n");
		sqlCDCurr.append(" and    a.cd_curso   = this_.cd_curso\n");
		sqlCDCurr.append(" and    a.cd_aluno   = this_.cd_aluno)\n");

		response.addSQLExpressionField("codeASCur", sqlCDCurr.toString(), StandardBasicTypes.STRING);
		
		// Same correlated lookup as codeASCur, but it returns the matriculation date as dd/mm/yyyy
		// text.
		StringBuffer sqlDTMatric = new StringBuffer();
		sqlDTMatric.append("(select to_char(h.dt_matric, 'dd/mm/yyyy')\n");
		sqlDTMatric.append(" from   histalun h, alunos a\n");
		sqlDTMatric.append(" where  h.cd_lectivo = manu_cse.last_lectivo(this_.cd_curso, this_.cd_aluno)\n");
		sqlDTMatric.append(" and    h.cd_curso   = a.cd_curso\n");
		sqlDTMatric.append(" and    h.cd_aluno   = a.cd_aluno\n");
		sqlDTMatric.append(" and    a.cd_aluno   = this_.cd_aluno\n");
		sqlDTMatric.append(" and    a.cd_curso   = this_.cd_curso)\n");

		response.addSQLExpressionField("dateMatric", sqlDTMatric.toString(), StandardBasicTypes.STRING);
		
		// Shows the course as code in brackets followed by its name, for example "(123) Direito".
		String sqlCurso = "(select '('|| c.cd_curso ||') '|| c.nm_curso from cursos c where c.cd_curso = this_.cd_curso)";
		response.addSQLExpressionField("codeCurso", sqlCurso, StandardBasicTypes.STRING);
		
		response.setFieldsToExcludeFromExport(Arrays.asList("accaoRequisicaoCalc,operacao".split(",")));
			
		// Normal joins drop requests lacking a document type, order, situation or delivery mode.
		// The left outer joins that follow keep requests without a handler, student or history
		// row.
		response.addJoin(RequisicaoDocumentos.FK().tableDocumentos(), JoinType.NORMAL);
		response.addJoin(RequisicaoDocumentos.FK().pedidoRequisicoes(), JoinType.NORMAL);
		response.addJoin(RequisicaoDocumentos.FK().tableSituacaoRequisicao(), JoinType.NORMAL);
		response.addJoin(RequisicaoDocumentos.FK().tableModoEntrega(), JoinType.NORMAL);
		response.addJoin(RequisicaoDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().alunos(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().alunos().cursos(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().alunos().cursos().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().histalun(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().histalun().alunos(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().histalun().alunos().individuo(), JoinType.LEFT_OUTER_JOIN);
		
		// The supervisor check is passed as the fourth argument to the grid's REST action
		// handling.
		response.setHandleRESTActions(true, true, true, getDocumentosFlow().getDocumentosRules().isSupervisorDocumentos(), null);

		// Request value quoted as an SQL literal so it cannot alter the statement
		String anoCurricularSql = filtroAnoCurricular != null ? "'" + filtroAnoCurricular.replace("'", "''") + "'" : null;

		// The base subquery is left unclosed, and each branch below adds its conditions and the
		// closing parenthesis. With only year "2" it ends in "AND h.CD_A_S_CUR = '2')"; with both
		// year and date, the date clause comes after the year and closes it.
		String sqlCdAlunoFilter = "THIS_.CD_ALUNO IN (select this_.CD_ALUNO from   histalun h, alunos a where  h.cd_lectivo = manu_cse.last_lectivo(h.cd_curso, h.cd_aluno) and "
				+ "   h.cd_curso   = a.cd_curso and h.cd_aluno   = a.CD_ALUNO and a.cd_aluno = this_.cd_aluno and a.cd_curso = this_.cd_curso ";

		if (filtroAnoCurricular!=null && filtroDataMatricula== null) {
			sqlCdAlunoFilter = sqlCdAlunoFilter+"AND h.CD_A_S_CUR = " + anoCurricularSql + ")";
			response.addFilter(new Filter(FilterType.SQL, sqlCdAlunoFilter));
		} else if (filtroDataMatricula != null && filtroAnoCurricular== null) {
			// The date is written by DateUtils.simpleDateToString and read back by Oracle's
			// to_date with dd/mm/yyyy, and trunc drops the time part of dt_matric so only the day
			// is compared.
			sqlCdAlunoFilter = sqlCdAlunoFilter+"AND trunc(h.dt_matric) = to_date('" + DateUtils.simpleDateToString(filtroDataMatricula)+"','dd/mm/yyyy'))";
			response.addFilter(new Filter(FilterType.SQL, sqlCdAlunoFilter));
		} else if (filtroDataMatricula != null && filtroAnoCurricular!= null) {
			sqlCdAlunoFilter = sqlCdAlunoFilter+"AND h.CD_A_S_CUR = " + anoCurricularSql;
			sqlCdAlunoFilter = sqlCdAlunoFilter+" AND trunc(h.dt_matric) = to_date('" + DateUtils.simpleDateToString(filtroDataMatricula)+"','dd/mm/yyyy'))";
			response.addFilter(new Filter(FilterType.SQL, sqlCdAlunoFilter));
		}
		
		// Same year and matriculation-date conditions as the student filter, but applied to the
		// row's course code.
		String sqlCdCursoFilter = "THIS_.cd_curso IN (select this_.cd_curso from   histalun h, alunos a where  h.cd_lectivo = manu_cse.last_lectivo(h.cd_curso, h.cd_aluno) and "
				+ "   h.cd_curso   = a.cd_curso and    h.cd_aluno   = a.CD_ALUNO and a.cd_aluno = this_.cd_aluno and a.cd_curso = this_.cd_curso ";

		if (filtroAnoCurricular!=null && filtroDataMatricula==null) {
			sqlCdCursoFilter = sqlCdCursoFilter+"AND h.CD_A_S_CUR = " + anoCurricularSql + ")";
			response.addFilter(new Filter(FilterType.SQL, sqlCdCursoFilter));
		} else if (filtroDataMatricula != null && filtroAnoCurricular== null) {
			sqlCdCursoFilter = sqlCdCursoFilter+"AND trunc(h.dt_matric) = to_date('" + DateUtils.simpleDateToString(filtroDataMatricula)+"','dd/mm/yyyy'))";
			response.addFilter(new Filter(FilterType.SQL, sqlCdCursoFilter));
		} else if (filtroDataMatricula != null && filtroAnoCurricular!= null) {
			sqlCdCursoFilter = sqlCdCursoFilter+"AND h.CD_A_S_CUR = " + anoCurricularSql;
			sqlCdCursoFilter = sqlCdCursoFilter+" AND trunc(h.dt_matric) = to_date('" + DateUtils.simpleDateToString(filtroDataMatricula)+"','dd/mm/yyyy'))";
			response.addFilter(new Filter(FilterType.SQL, sqlCdCursoFilter));
		}
			
		
		if (StringUtils.isNotEmpty(filtroUrgente) && !"T".equals(filtroUrgente)) {
			response.addFilter(new Filter("urgente", FilterType.EQUALS, filtroUrgente));
		}
	
		if (filtroModoEntrega!=null)
			response.addFilter(new Filter(RequisicaoDocumentos.FK().tableModoEntrega().CODEMODOENTREGA(), FilterType.EQUALS, filtroModoEntrega.toString()));
			
		// With "P" (or any value outside T, V and PT) only requests assigned to the session user
		// are shown, and "V" keeps requests with no handler. With "T" and a name such as "Ana
		// Silva", the LIKE pattern becomes "Ana%Silva".
		if(!"T".equals(filtroFuncionarioTipo) && !"V".equals(filtroFuncionarioTipo) && !"PT".equals(filtroFuncionarioTipo)){
			response.addFilter(new Filter(RequisicaoDocumentos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, context.getSession().getUser().getAttribute("cd_funcionario").toString()));
		} else if("V".equals(filtroFuncionarioTipo)){
			response.addFilter(new Filter(RequisicaoDocumentos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.IS_NULL));
		} else if("T".equals(filtroFuncionarioTipo) && filtroNomeFuncionario != null){
			response.addFilter(new Filter(RequisicaoDocumentos.FK().funcionarios().individuo().NOME(), FilterType.LIKE, filtroNomeFuncionario.replaceAll(" ", "%")));
		} else if("PT".equals(filtroFuncionarioTipo)){
			// "PT" keeps unassigned requests whose document type either lists this employee in
			// t_tbdocumentos_funcionarios or lists no employees at all, and also limits them to
			// active situations.
			String codeFuncionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
			StringBuffer fltTipo = new StringBuffer();
			fltTipo.append(	"((this_.cd_funcionario is null and\n");
			fltTipo.append("  (select count(*)\n");
			fltTipo.append("   from   documentos.t_tbdocumentos_funcionarios t\n");
			fltTipo.append("   where  t.cd_funcionario = " + codeFuncionario + "\n");
			fltTipo.append("   and    t.cd_documento   = this_.cd_documento) > 0) or");
			fltTipo.append(" (this_.cd_funcionario is null and\n");
			fltTipo.append("  (select count(*)\n");
			fltTipo.append("   from   documentos.t_tbdocumentos_funcionarios t\n");
			fltTipo.append("   where  t.cd_documento = this_.cd_documento) = 0))");
			response.addFilter(new Filter(FilterType.SQL, fltTipo.toString()));
			response.addFilter(new Filter(RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(), FilterType.IN, CollectionUtils.listToCommaSeparatedString(getDocumentosFlow().getDocumentosRules().getSituacaoesActivasDocumentos().getResult())));
		}
		
		// "S" without a chosen filtroSituacao adds nothing, so every situation is shown.
		if(filtroTipoSituacao != null && !"T".equals(filtroTipoSituacao)){
			if("A".equals(filtroTipoSituacao)){
				response.addFilter(new Filter(RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(), FilterType.IN, CollectionUtils.listToCommaSeparatedString(getDocumentosFlow().getDocumentosRules().getSituacaoesActivasDocumentos().getResult())));				
			} else if("C".equals(filtroTipoSituacao)){
				response.addFilter(new Filter(RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(), FilterType.EQUALS, DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO.toString()));				
			} else if("S".equals(filtroTipoSituacao) && filtroSituacao != null){
				response.addFilter(new Filter(RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(), FilterType.EQUALS, filtroSituacao.toString()));
			}
		}
	
		// Course filtering joins through the order's current account to the student and course,
		// then keeps the listed course codes.
		if (filtroCurso != null && !filtroCurso.isEmpty()) {
			response.addJoin(RequisicaoDocumentos.FK().pedidoRequisicoes().contascorrentes().alunos().cursos(), JoinType.NORMAL);
			response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().contascorrentes().alunos().id().CODECURSO(), FilterType.IN, filtroCurso.getAsCommaSeparatedString()));
		}
		
		// Counts degrees of the row's course, through cd_grau1 or cd_grau2, whose cycle is among
		// those selected; a count above zero keeps the row.
		if (filtroCiclo != null && !filtroCiclo.isEmpty()) {
			response.addJoin(RequisicaoDocumentos.FK().pedidoRequisicoes().contascorrentes().alunos().cursos(), JoinType.NORMAL);
			
			StringBuffer filtro = new StringBuffer();
			filtro.append("(select count(*)\n");
			filtro.append(" from   cursos c, tbgraus_curso g\n");
			filtro.append(" where  (c.cd_grau1 = g.cd_grau or c.cd_grau2 = g.cd_grau)\n");
			filtro.append(" and    c.cd_curso = this_.cd_curso\n");
			// Cycle codes are numeric; anything else is stripped before entering the SQL
			filtro.append(" and    g.ciclo in (" + filtroCiclo.getAsCommaSeparatedString().replaceAll("[^0-9,]", "") + ")) > 0\n");
			
			response.addFilter(new Filter(FilterType.SQL, filtro.toString()));
		}
			
		// new Long is used only as a numeric test: "12345" is matched as a student code, while
		// "Maria Costa" throws, is caught, and becomes the name pattern "Maria%Costa".
		if (filtroNomeRequerente != null) {
			try {
				new Long(filtroNomeRequerente);
				response.addFilter(new Filter(RequisicaoDocumentos.FK().alunos().id().CODEALUNO(), FilterType.LIKE, filtroNomeRequerente));
			} catch (Exception e) {
				response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().NAMECOMPLETO(), FilterType.LIKE, filtroNomeRequerente.replaceAll(" ", "%")));					
			}
		}

		if (filtroDocumento != null) {
			response.addFilter(new Filter(RequisicaoDocumentos.FK().tableDocumentos().TITULO(), FilterType.LIKE, filtroDocumento));					
		}
		
		if (filtroGrupoDocumento!=null && !"-1".equals(filtroGrupoDocumento.toString())){				
			response.addFilter(new Filter(RequisicaoDocumentos.FK().tableDocumentos().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), FilterType.EQUALS, filtroGrupoDocumento.toString()));
		}
		
		if (filtroNumeroPedido != null) {
			response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO(), FilterType.EQUALS, filtroNumeroPedido.toString()));
		}
		
		// With multiple institutions active and no specific institution chosen, rows are limited
		// to the employee's institutions or to rows with no institution. When the employee has no
		// institution list, the filter compares with "-1" instead.
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()){
			String instituicoes = null;
			if (filtroInstituicao == null || "-1".equals(filtroInstituicao.toString())) {
				instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
				if (instituicoes == null) {					
					response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().alunoses().cursos().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, "-1"));
				}else{
					response.addFilterSet(ConditionOperator.OR).
					isNull(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().alunoses().cursos().tableInstituic().CODEINSTITUIC()).
					in(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().alunoses().cursos().tableInstituic().CODEINSTITUIC(), instituicoes);					
				}
			}
		}
		
		// A specific institution adds an equality filter whether or not multi-institution mode is
		// on.
		if (filtroInstituicao!=null && !"-1".equals(filtroInstituicao.toString())){
			response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().alunoses().cursos().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, filtroInstituicao.toString()));
		}
		
		if (filtroNumeroRequisicao != null) {
			response.addFilter(new Filter("numberRequisicao", FilterType.EQUALS, filtroNumeroRequisicao.toString()));
		}
		
		// Period example: if today is the 15th, "S" keeps the 8th to the 15th and "M" keeps the
		// 1st to the 15th. "H" compares with today's date text, and "E" without both bounds adds
		// no filter.
		if(filtroTipoDataPedido != null && !"T".equals(filtroTipoDataPedido)){
			if("E".equals(filtroTipoDataPedido)){
				if(filtroDataPedidoDe != null && filtroDataPedidoAte!= null)
					response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(), FilterType.BETWEEN, filtroDataPedidoDe, filtroDataPedidoAte));
			}else if("H".equals(filtroTipoDataPedido)){
				response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(), FilterType.EQUALS, DateUtils.simpleDateToString(new Date())));
			}else if("S".equals(filtroTipoDataPedido)){
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(), FilterType.BETWEEN, DateUtils.simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
			}else if("M".equals(filtroTipoDataPedido)){
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(), FilterType.BETWEEN, DateUtils.simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
			}
		}
		
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "numberRequisicao"));
		
		// A PUT carries one row change. The JSON body gives the operation, the request id, the
		// reason and the public flag. publicoMotivo is true only when the value is present and
		// parses as true, ignoring case, so "TRUE" gives true and "yes" or a missing value gives
		// false.
		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {						
			String operacaoEfectuar = response.getBeanAttributesFromJSONRequestBody(context).get("operacao");			
			String numberRequisicaoAlterar = response.getBeanAttributesFromJSONRequestBody(context).get("id");
			String motivoAlteracaoEstado = response.getBeanAttributesFromJSONRequestBody(context).get("motivoAlteracaoEstado");
			Boolean publicoMotivo = response.getBeanAttributesFromJSONRequestBody(context).get("publicoMotivo") != null && new Boolean(response.getBeanAttributesFromJSONRequestBody(context).get("publicoMotivo").toString());
			
			String details = messages.get("idPedido") + ": " + numberRequisicaoAlterar;
			
			
			// When the reason still holds the field's help text, it was left untouched, so it is
			// sent as empty.
			if(messages.get("motivoHelpText").equals(motivoAlteracaoEstado))
				motivoAlteracaoEstado = "";
			
			try {
				// The pending observation document is taken and its session slot cleared before
				// the change runs, so it is used by at most one attempt, even a failed one.
				String docObsSessionId = DOCUMENTO_OBS_SESSION_ID + "-"+ numberRequisicaoAlterar;
				DocumentRepositoryEntry docObs = (DocumentRepositoryEntry) context.getSession().getAttribute(docObsSessionId);
				context.getSession().addAttribute(docObsSessionId, null);
				
				// Long.valueOf throws on a non-numeric id, and the catch below turns that into an
				// error response.
				FlowActionResult<Boolean> actionResult = alterarRequisicao(operacaoEfectuar, Long.valueOf(numberRequisicaoAlterar), motivoAlteracaoEstado, (publicoMotivo ? "S" : "N"), docObs);
				
				// On failure, an exception message with the text below becomes the localized
				// "already certified" message. Any other message is returned after the request-id
				// prefix, for example "Pedido: 1234 | reason".
				if(!FlowActionResults.SUCCESS.equals(actionResult.getResult())){
					if(actionResult.getException().getMessage()!=null && actionResult.getException().getMessage().contains("The field SignatureAddedByBratevex already exists")){
						response.setActionResponse(new RESTfullResponse(stageMessages.get("documentoJaCertificado"), false, null));
					}else{
						response.setActionResponse(new RESTfullResponse(details + " | " +actionResult.getException().getMessage(), false, null));
					}
				} else {				
					// On success the response carries the row re-read through the grid query, so
					// the client shows the updated state.
					response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(numberRequisicaoAlterar)));
				}
			} catch (Exception e) {
				response.setActionResponse(new RESTfullResponse(details + " | " + response.getRESTfulExecutor().getErrorMessage(e, context.getLanguage()), false, null));
			}
		}
		
		// A DELETE with a blank or missing id does nothing. Otherwise the flow removes the request
		// with the repository manager, and the flow's message, or a fixed text when it has none,
		// is returned on failure.
		if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			String idRequisicao = context.getRequest().getParameters().get("id") != null ? context.getRequest().getParameters().get("id").toString() : null;
			if(StringUtils.isNotBlank(idRequisicao)) {
				FlowActionResult<Boolean> flowActionResult = getDocumentosFlow().removerRequisicaoDocumento(new Long(idRequisicao),repositoryManager);
				if (!FlowActionResults.SUCCESS.equals(flowActionResult.getResult())) {
					if(flowActionResult.getException().getMessage() != null){
						response.setActionResponse(new RESTfullResponse(flowActionResult.getException().getMessage(), false, null));				
					} else {
						response.setActionResponse(new RESTfullResponse("Ocorreu um erro a remover a requisição do documento", false, null));				
					}
				} else {
					response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(idRequisicao)));
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Registers a signature request for the given request and employee. Non-numeric parameters
	 * throw NumberFormatException, and when nothing throws the method returns true.
	 */
	@OnAJAX("registerSignatureRequest")
	public Boolean registerSignatureRequest() throws DataSetException, MissingContextException, FlowException, TooManyContextParamsException, RuleGroupException, BusinessException, ConfigurationException{
		
		long codeFuncionario = new Long(context.getRequest().getParameter("codeFuncionario").toString());
		
		Long numberrequisicao = new Long(context.getRequest().getParameter("numberrequisicao").toString());
		
		getDocumentosFlow().efetuarPedidoAssinatura(numberrequisicao, codeFuncionario, stageMessages);
		
		return true;
	}
	
	/**
	 * Lists active employees who may sign the chosen request. The list is narrowed by teacher
	 * visibility, institution and the signers configured for the document type.
	 */
	@OnAJAX("funcionariosPodemAssinar")
	public IJSONResponse getFuncionariosPodemAssinar() throws DataSetException, ConfigurationException, NetpaUserPreferencesException, MissingContextException, FlowException, TooManyContextParamsException, RuleGroupException {
		if(requisicaoIDDocumentoRequestSignature != null){
			RequisicaoDocumentos requisicaoDocumentos = getDocumentosFlow().getDocumentosRules().getRequisicao(requisicaoIDDocumentoRequestSignature);
			
			JSONResponseDataSetGrid<Funcionarios> response = new JSONResponseDataSetGrid<Funcionarios>(
					siges.getCSP().getFuncionariosDataSet());
			response.addJoin(Funcionarios.FK().individuo(), JoinType.NORMAL);
			response.addField("codeFuncionario");
			response.addField(Funcionarios.FK().individuo().NAMECOMPLETO());

			response.addField("codeFuncionario");
			response.addField(Funcionarios.FK().individuo().NAMECOMPLETO());
			
			// The label is the employee's name, plus a second line when this employee is the one
			// on the signature request read back for this request. The query is sorted by id
			// descending and read with singleValue.
			response.addCalculatedField("currentCalc", new AbstractCalcField() {
				@Override
				public String getOrderByField() {
					return "";
				}

				@Override
				public String getValue(Object record, String calcField) throws ConfigurationException {
					Funcionarios funcionarios = (Funcionarios) record;
					String value = funcionarios.getIndividuo().getNome();
					try {
						Query<PedidoAssinaturaDocumento> pedidoAssinaturaDocumentoQuery = PedidoAssinaturaDocumento.getDataSetInstance().query()
								;
						pedidoAssinaturaDocumentoQuery.addJoin(
								PedidoAssinaturaDocumento.FK().funcionarios(),
								JoinType.NORMAL);
						
						pedidoAssinaturaDocumentoQuery.addJoin(
								PedidoAssinaturaDocumento.FK().funcionarios().individuo(),
								JoinType.NORMAL);
						
						pedidoAssinaturaDocumentoQuery.sortBy(
								"id", SortMode.DESCENDING);

						pedidoAssinaturaDocumentoQuery.addFilter(
								new Filter(PedidoAssinaturaDocumento.FK().requisicaoDocumentos().NUMBERREQUISICAO(),FilterType.EQUALS,requisicaoDocumentos.getNumberRequisicao().toString())
								);
						PedidoAssinaturaDocumento pedidoAssinaturaDocumento = pedidoAssinaturaDocumentoQuery.singleValue();
						
						if (pedidoAssinaturaDocumento!=null && pedidoAssinaturaDocumento.getFuncionarios().getCodeFuncionario().equals(funcionarios.getCodeFuncionario())) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(pedidoAssinaturaDocumento.getDatePedido().getTime());
							String date = DateUtils.simpleDateToString(calendar.getTime());
							// The message template's ${date} and ${estado} are replaced. The state
							// key is "estado" followed by the state with its first letter lowered,
							// so "Pendente" looks up "estadopendente".
							value = funcionarios.getIndividuo().getNome()+" <br />"+messages.get("atualFuncionario").replace("${date}", date).replace("${estado}", messages.get("estado"+StringUtils.toLowerFirstChar(pedidoAssinaturaDocumento.getEstado())));
						}
						
						return value;

					} catch (DataSetException e) {
						// getValue declares only ConfigurationException, so the data-set error is
						// rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			});

			response.addFilter(
					new Filter("activo",	FilterType.EQUALS, "S"));
			
			// Teachers are left out unless the documents configuration allows showing them for
			// signing.
			if (!DocumentosConfiguration.getInstance().getMostraAssinaturaDocumentosDocentes()) {
				response.addFilter(
						new Filter("docente",	FilterType.EQUALS, "N"));
			}
			
			// With multiple institutions active, employees are limited to the user's institutions
			// or to those with none. A blank list becomes "-1" so the IN clause always has a
			// value.
			if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
				String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
				if (StringUtils.isBlank(instituicoes)) {
					instituicoes = "-1";
				}
				response.addJoin(Funcionarios.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
				response.addFilterSet(ConditionOperator.OR)
					.isNull(Funcionarios.FK().tableInstituic().CODEINSTITUIC())
					.in(Funcionarios.FK().tableInstituic().CODEINSTITUIC(), instituicoes);					
			}
			
			// Builds the list of signers configured for the document type, for example codes 12
			// and 34 give "12,34," and then "12,34" after the trailing comma is cut. An empty
			// configuration adds no code filter.
			String funcionariosAssinarCommaSeparated = "";
			for(TableDocumentosFuncAssinar funcionario : requisicaoDocumentos.getTableDocumentos().getTableDocumentosFuncAssinars()){
				funcionariosAssinarCommaSeparated += funcionario.getFuncionarios().getCodeFuncionario()+",";
			}
			
			if(StringUtils.isNotBlank(funcionariosAssinarCommaSeparated)){
				funcionariosAssinarCommaSeparated = funcionariosAssinarCommaSeparated.substring(0, funcionariosAssinarCommaSeparated.length()-1);
			}
	
			if(StringUtils.isNotBlank(funcionariosAssinarCommaSeparated))
				response.addFilter(new Filter("codeFuncionario", FilterType.IN, funcionariosAssinarCommaSeparated));
			return response;
		} else {
			return new JSONResponseComboBox();
		}
	}
	
	public List<Option<String>> getListaSimNao() {
		List<Option<String>> values = new ArrayList<Option<String>>();	
		values.add(new Option<String>("S", stageMessages.get("simValue")));
		values.add(new Option<String>("N", stageMessages.get("naoValue")));
		return values;
	}
	
	public List<Option<String>> getListaUrgente() {
		List<Option<String>> values = new ArrayList<Option<String>>();	
		values.add(new Option<String>("T", stageMessages.get("todos")));
		values.add(new Option<String>("S", stageMessages.get("simValue")));
		values.add(new Option<String>("N", stageMessages.get("naoValue")));
		return values;
	}
	
	/**
	 * Delivery modes are sorted by description, and the LinkedHashMap keeps that order in the
	 * combo box.
	 */
	@OnAJAX("modosEntrega")
	public IJSONResponse getModosEntrega() throws DataSetException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		Query<TableModoEntrega> modoEntregaQuery = TableModoEntrega.getDataSetInstance().query();
		
		modoEntregaQuery.sortBy("descricao", SortMode.ASCENDING);
		
		for (TableModoEntrega record : modoEntregaQuery.asList()) {
			map.put(record.getCodeModoEntrega().toString(), record.getDescricao());
		}
		
		result.setRecords(map);
		
		return result;
	}

	/**
	 * Cycle codes are numeric, which is what the ciclo filter in the grid keeps when it strips
	 * other characters.
	 */
	@OnAJAX("ciclos")
	public IJSONResponse getCiclos() {
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put("0", stageMessages.get("semCiclo"));
		map.put("1", stageMessages.get("primeiroCiclo"));
		map.put("2", stageMessages.get("segundoCiclo"));
		map.put("3", stageMessages.get("terceiroCiclo"));
		
		result.setRecords(map);
		
		return result;
	}
	
	/**
	 * Public courses only, keyed by course code with the label "name (code)" and ordered by name,
	 * which the LinkedHashMap keeps.
	 */
	@OnAJAX("cursos")
	public IJSONResponse getCursos() throws DataSetException, MissingContextException, RuleGroupException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT *\n");
		sql.append("FROM  (SELECT DISTINCT C.CD_CURSO, C.NM_CURSO DS_CURSO,\n");
		sql.append("                       C.NM_CURSO ||' ('|| C.CD_CURSO ||')' NM_CURSO\n");
		sql.append("       FROM   CURSOS C\n");
		sql.append("       WHERE  C.CD_PUBLICO = 'S')\n");
		sql.append("ORDER BY DS_CURSO ASC\n");
		
		SQLDataSet ds = new SQLDataSet(siges.getSession(), sql.toString(), SQLDialect.ORACLE);
		
		for (GenericBeanAttributes obj : ds.query().asList()) {
			map.put(obj.getAttributeAsString("CD_CURSO") + "", obj.getAttributeAsString("NM_CURSO"));
		}
		
		result.setRecords(map);
		
		return result;
	}
	
	/**
	 * Handles the upload form. A validation error on docEntry is reported as a warning, returned
	 * as the message, and cleared from the error list. Otherwise the file is stored when both it
	 * and the request id are present. The method returns null when nothing failed.
	 */
	@OnAJAXSubmit("documentUpload")
	public String submit() throws HibernateException, NumberFormatException,
			SIGESException, ParameterException, DocumentRepositoryException, TooManyContextParamsException, MissingContextException, FlowException, DataSetException, RuleGroupException {
		String msgErro = null;
		
		ParameterErrorList errosUpload = parameterErrors.getErrorsForParameter("docEntry");
		
		if (errosUpload != null && !errosUpload.getErrorList().isEmpty()) {
			context.addResultMessage("warn", messages.get("uploadError"), errosUpload.getErrorList().get(0).getMessage(), true);
			msgErro = errosUpload.getErrorList().get(0).getMessage();
			errosUpload.getErrorList().clear();
		} else {
			if (docEntry != null && requisicaoIDDocumentoUpload != null) {
				
				// The FAILED placeholder is always replaced by one of the two flow calls below.
				FlowActionResult<Boolean> result = new FlowActionResult<Boolean>(FlowActionResults.FAILED);				
				if (requisicaoIDDocumentoIDUpload == null) {					
					result = getDocumentosFlow().carregarDocumentoRequisicao(requisicaoIDDocumentoUpload, repositoryManager, docEntry, false);
				} else {
					result = getDocumentosFlow().carregarDocumentoRequisicaoByIdDocumento(requisicaoIDDocumentoUpload, requisicaoIDDocumentoIDUpload, repositoryManager, docEntry, false);
				}
				if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
					context.addResultMessage("error", messages.get("uploadError"), result.getException().getMessage(), true);
					msgErro = result.getException().getMessage();
				}
			}
			// Restores the handler and date-period defaults if they are empty after the upload.
			if(filtroFuncionarioTipo == null)
				filtroFuncionarioTipo = "P";
			if(filtroTipoDataPedido == null)
				filtroTipoDataPedido = "T";
		}
		
		return msgErro;
	}
	
	/**
	 * Keeps the uploaded observation document in session under the per-request key until the next
	 * PUT for that request reads it. A null document leaves the slot empty.
	 */
	@OnAJAXSubmit("adicionarDocObsForm")
	public void submitAdicionarDocObsForm() {
		
		String requisicaoIDDocumentoObsUpload = (String) context.getRequest().getParameter("requisicaoIDDocumentoObsUpload");
		context.getSession().addAttribute(DOCUMENTO_OBS_SESSION_ID + "-"+ requisicaoIDDocumentoObsUpload, docObsEntry);
	}
	
	@OnAJAXSubmit("documentRequestSignature")
	public void submitDocumentRequestSignature() throws HibernateException, NumberFormatException, TooManyContextParamsException, MissingContextException, FlowException{
		if(requisicaoIDDocumentoRequestSignature != null){			
		}
	}
}
