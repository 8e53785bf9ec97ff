/*
 * Shared base for employee-side document management pages, exposing AJAX handlers and getters used
 * by views. The framework injects the context, messages, rules manager, document repository and
 * SIGES instance. DocumentosFlow, DocumentosRules and the logged-in employee are created lazily on
 * first use and cached in fields for the object's lifetime. The main handler serves the grid of
 * documents in a request. On a PUT with operation "assinar", it signs a document using a signed
 * PDF and an external-send flag read from session under keys suffixed with the document's digital
 * id. Other handlers supply an employee combo box and filter options, restricted to the user's
 * institutions when multi-institution mode is active.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.RulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.AcaoDocumentosRequisicaoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.DetalheDocumentoRequisicaoCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.siges.TableInstituic;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractGestao {

	/**
	 * Value of "operacao" in the PUT body that triggers signing.
	 */
	public static String DO_ASSINAR = "assinar";

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	/**
	 * Cached by getFuncionarioUtilizador; null until its first call.
	 */
	protected Funcionarios funcionario;

	@Parameter
	protected String funcionariosPodemTomarPosse;

	@InjectMessages
	protected Map<String, String> messages;

	@Inject
	protected IDocumentRepositoryManager repositoryManager;

	@Inject
	protected RulesManager rulesManager;

	@InjectSIGES
	protected ISIGESInstance siges;

	/**
	 * Created lazily by getDocumentosFlow; read it through that getter, never directly.
	 */
	private DocumentosFlow documentosFlow;

	private DocumentosRules documentosRules = null;

	@OnAJAX("finalizarAssinatura")
	public Boolean finalizarAssinatura() throws Exception {
		// Returns false without touching the flow when the "numberrequisicao" parameter is absent
		// or blank; otherwise it returns true only when the flow reports SUCCESS.
		Boolean result = false;

		Object numberRequisicaoParam = context.getRequest().getParameters().get("numberrequisicao");
		String numberRequisicao = numberRequisicaoParam == null ? null : String.valueOf(numberRequisicaoParam);

		if (StringUtils.isNotBlank(numberRequisicao)) {

			// Long.valueOf throws NumberFormatException on a non-numeric request number.
			RequisicaoDocumentos requisicao = getDocumentosRules().getRequisicao(Long.valueOf(numberRequisicao));

			// The employee code comes from the session user's "cd_funcionario" attribute, not from
			// the request; a missing attribute fails with NullPointerException.
			Long codFuncionario = Long.parseLong(context.getSession().getUser().getAttribute("cd_funcionario").toString());

			result = FlowActionResults.SUCCESS.equals(getDocumentosFlow().finalizarProcessoAssinaturaRequisicao(requisicao, codFuncionario, null).getResult());
		}
		return result;
	}

	public List<ConfigDocumentos> getConfiguracoesDocumentos() throws DataSetException {
		Query<ConfigDocumentos> query = siges.getDocumentos().getConfigDocumentosDataSet().query();
		// The left outer join keeps configurations that have no institution.
		query.addJoin(ConfigDocumentos.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		return query.asList();
	}

	protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
		// Created once per instance with "cd_funcionario" as context key. Later calls reuse it, so
		// the flow stays bound to the context that was current at the first call.
		if (documentosFlow == null) {
			documentosFlow = DocumentosFlow.getInstance(siges, context, "cd_funcionario");
		}
		return documentosFlow;
	}

	/* ---------------------------- CRUD de Documentos ---------------------------- */

	@OnAJAX("documentosRequisicao")
	public IJSONResponse getDocumentosRequisicao() throws Exception {

		Map<String, Object> params = context.getRequest().getParameters();

		// "-1" is used when the parameter is missing, so the grid is still filtered by an EQUALS
		// on request number instead of listing every document.
		String numberRequisicao = "-1";
		
		if (params.containsKey("numberrequisicao")) {
			numberRequisicao = params.get("numberrequisicao").toString();
		}
				
		JSONResponseDataSetGrid<RequisicaoDocumentosDoc> response = new JSONResponseDataSetGrid<RequisicaoDocumentosDoc>(
				RequisicaoDocumentosDoc.getDataSetInstance());

		response.addFields(RequisicaoDocumentosDoc.Fields.values());
		response.addField(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO());

		response.addCalculatedField("downloadCalc", new DetalheDocumentoRequisicaoCalcField(messages, context.getSession(), getDocumentosFlow()));				
		// Both calculated fields share the cached flow. The actions field also needs the current
		// employee's code and institutional email, which loads the employee on first use.
		response.addCalculatedField("acoesCalc", new AcaoDocumentosRequisicaoCalcField(messages, getDocumentosFlow(), getFuncionarioUtilizador().getCodeFuncionario().toString(), getFuncionarioUtilizador().getIndividuo().getEmailInst(), siges));

				
		response.setHandleRESTActions(true, false, true, false, null);
		
		response.addJoin(RequisicaoDocumentosDoc.FK().requisicaoDocumentos(), JoinType.NORMAL);
		response.addFilter(new Filter(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), FilterType.EQUALS, numberRequisicao));
		
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "data"));

		// Only PUT requests reach the signing logic; any other request returns the grid configured
		// above unchanged.
		if (RESTAction.PUT.equals(context.getRequest().getRestAction()) ) {
						
			String operacaoEfectuar = response.getBeanAttributesFromJSONRequestBody(context).get("operacao");
			String idDocumentoAlterar = response.getBeanAttributesFromJSONRequestBody(context).get("id");
			String details = messages.get("idPedido") + ": " + idDocumentoAlterar;
			
			// String.valueOf turns a missing parameter into the text "null" rather than null.
			String numberRequisicaoAlterar = String.valueOf(context.getRequest().getParameters().get("numberrequisicao"));
						
			if (DO_ASSINAR.equals(operacaoEfectuar)) {						

				RequisicaoDocumentosDoc documento = RequisicaoDocumentosDoc.getDataSetInstance().query()
							.equals("id", idDocumentoAlterar)
							.singleValue();
								
				RequisicaoDocumentos requisicao = RequisicaoDocumentos.getDataSetInstance().query()
						.equals("numberRequisicao", numberRequisicaoAlterar)
						.addJoin(RequisicaoDocumentos.FK().tableDocumentos(), JoinType.NORMAL)
						.singleValue();
					
				DocumentRepositoryEntry docSigned = null;
				// Session keys are suffixed with the document's digital id, so each document keeps
				// its own signed PDF and external-send flag.
				Object docSignedObj = context.getSession().getAttribute("SIGNED_PDF_IN_SESSION" + documento.getIdDocDigital());
				if(docSignedObj != null){
					docSigned = (DocumentRepositoryEntry)docSignedObj;
				}
				
				Object sendDocumentoToExternalSystemObj = 
						context.getSession().getAttribute("EXTERNAL_SYSTEM_SEND_DOCUMENT_IN_SESSION" + documento.getIdDocDigital());
				Boolean sendDocumentoToExternalSystem = false;
				if(sendDocumentoToExternalSystemObj != null){
					sendDocumentoToExternalSystem = (Boolean) sendDocumentoToExternalSystemObj;
				}
				
				FlowActionResult<Boolean> actionResult;
				// When no signed PDF is in session but the external-send flag is set, signing is
				// skipped and a SUCCESS result is built locally. Otherwise the flow signs the
				// document, receiving the session PDF, which may be null.
				if(docSigned == null && sendDocumentoToExternalSystem.booleanValue()){					
					actionResult = new FlowActionResult<Boolean>(FlowActionResults.SUCCESS);
					actionResult.setValue(true);					
				} else {
					actionResult = getDocumentosFlow().assinarPessoalmenteDocumentoRequisicao(documento,
							requisicao, repositoryManager, docSigned);
				}
					
				// Both session entries are cleared by setting them to null after every attempt,
				// successful or not. This stops a stale PDF or flag from being reused on the next
				// PUT for the same document.
				context.getSession().addAttribute("SIGNED_PDF_IN_SESSION" + documento.getIdDocDigital(), null);
				
				context.getSession().addAttribute("EXTERNAL_SYSTEM_SEND_DOCUMENT_IN_SESSION" + documento.getIdDocDigital(), null);
											
				if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {
					// A failure whose message contains the "SignatureAddedByBratevex already
					// exists" text is reported with the "documentoJaCertificado" message; any
					// other failure returns the document id and the exception message.
					if(actionResult.getException().getMessage() != null && 
							actionResult.getException().getMessage().contains("The field SignatureAddedByBratevex already exists")){
						response.setActionResponse(new RESTfullResponse(messages.get("documentoJaCertificado"), false, null));
					} else {
						response.setActionResponse(new RESTfullResponse(details + " | " + actionResult.getException().getMessage(),
								false, null));
					}
				} else {
					// On success the response carries the document record, reloaded through the
					// grid's REST executor.
					response.setActionResponse(new RESTfullResponse(true,
							response.getRESTfulExecutor().getRecordFromQuery(idDocumentoAlterar)));
				}
			}
		}
		
		return response;
	}

	protected DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (documentosRules == null) {
			// Built with an empty context key, unlike the flow's "cd_funcionario", and cached the
			// same way.
			documentosRules = DocumentosRules.getInstance(siges, context, "");
		}

		return documentosRules;

	}

	public Funcionarios getFuncionarioUtilizador() throws NetpaUserPreferencesException, ConfigurationException, DataSetException {

		if (funcionario == null) {
			// The employee code comes from the user preferences, not the session user. The
			// employee is loaded with its individual joined and cached in the field.
			String codeFuncionario = NetpaUserPreferences.getUserPreferences(context).getCodeFuncionario();
			funcionario = Funcionarios.getDataSetInstance().query()
							.equals("codeFuncionario", codeFuncionario)
							.addJoin(Funcionarios.FK().individuo(), JoinType.NORMAL)
							.singleValue();
		}

		return funcionario;

	}

	@OnAJAX("funcionarios")
	public IJSONResponse getFuncionarios() throws DataSetException, ConfigurationException, NetpaUserPreferencesException {
		// The combo box lists active ("activo" = "S") non-teaching ("docente" = "N") employees,
		// labelled by full name.
		JSONResponseDataSetComboBox<Funcionarios> response = new JSONResponseDataSetComboBox<Funcionarios>(
				siges.getCSP().getFuncionariosDataSet(), Funcionarios.FK().individuo().NAMECOMPLETO());

		response.addJoin(Funcionarios.FK().individuo(), JoinType.NORMAL);
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
		response.addFilter(new Filter("docente", FilterType.EQUALS, "N"));

		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
			// A blank institution list becomes "-1", so the IN clause never receives an empty
			// list. The OR filter keeps employees with no institution as well as those in the
			// user's institutions.
			if (StringUtils.isBlank(instituicoes)) {
				instituicoes = "-1";
			}
			response.addJoin(Funcionarios.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
			response.addFilterSet(ConditionOperator.OR)
					.isNull(Funcionarios.FK().tableInstituic().CODEINSTITUIC())
					.in(Funcionarios.FK().tableInstituic().CODEINSTITUIC(), instituicoes);
		}

		return response;
	}
	
	public boolean getIsCertificadorDocumentos() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException {
		// Delegates to the rules held by the cached flow, not to the separately cached
		// documentosRules.
		return getDocumentosFlow().getDocumentosRules().isCertificadorDocumentos();
	}
	
	public boolean getIsSupervisorDocumentos() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException {
		return getDocumentosFlow().getDocumentosRules().isSupervisorDocumentos();
	}
	
	public boolean getModoPortesPartilhadosAtivo() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException, FlowException {
		// Passes null as the argument to the shared-postage check.
		return getDocumentosFlow().getDocumentosRules().isModoPortesPartilhadosAtivo(null);
	}
	
	public List<Option<String>> getOpcoesFiltroFuncionario() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		// Fixed options P, PT, V and T, in that order, with labels from the stage messages.
		result.add(new Option<String>("P", messages.get("proprio")));
		result.add(new Option<String>("PT", messages.get("proprioTomarPosse")));
		result.add(new Option<String>("V", messages.get("vazio")));
		result.add(new Option<String>("T", messages.get("todos")));
		return result;
	}

	public List<Option<String>> getOpcoesInstuicao() throws DataSetException, ConfigurationException, NetpaUserPreferencesException {
		List<Option<String>> options = new ArrayList<Option<String>>();
		// The "-1" option for all institutions always comes first. The real institutions follow,
		// limited in multi-institution mode to the user's list, or to "-1" when that list is null.
		options.add(new Option<String>("-1", messages.get("todasInstituicoes")));
		Query<TableInstituic> query = siges.getSIGES().getTableInstituicDataSet().query();
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			String instituicoes = StringUtils.nvl(NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario(), "-1");
			query.in("codeInstituic", instituicoes);
		}
		options.addAll(Option.listToOptions(query.asList(), "codeInstituic", "descInstituic"));
		return options;
	}
}
