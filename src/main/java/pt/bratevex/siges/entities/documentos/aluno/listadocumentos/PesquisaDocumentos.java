/*
 * Lists the injected student's document requests in a grid and lets them cancel one. execute only
 * defaults the two filter-type choices to "T". The option getters fill the form's select lists.
 * The AJAX handler getRequisicoesDocumentos builds a dataset grid, restricts it to the student's
 * individual id and the form filters, and, for a PUT request, runs the cancel through a
 * DocumentosFlow that is created on first use. Several filters are session-scoped, so they persist
 * between the page and the AJAX calls.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields.AccaoRequisicaoCalcField;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields.ConsultaRequisicaoCalcField;
import pt.bratevex.siges.entities.documentos.comum.UrgenteCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Pesquisa de Documentos", service = "PesquisaDocumentosService")
@View(target = "documentosnet/aluno/documentos/pesquisa.jsp")
@Callback
public class PesquisaDocumentos {
	/**
	 * A cancel runs only when the PUT body's operacao attribute equals this value.
	 */
	public static String DO_CANCELAR = "cancelar";

	@Context
	protected IDIFContext context;

	/**
	 * Situation code, used only when filtroTipoSituacao is "S"; session scope keeps it between
	 * requests.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	protected Long filtroSituacao;

	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected String filtroNomeDocumento;

	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected Long filtroNumeroPedido;

	/**
	 * Date strings checked by the date constraint; used together as a BETWEEN range only when
	 * filtroTipoDataPedido is "E".
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoAte;

	@Parameter(linkToForm = "pesquisaRequisicoes", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoDe;

	/**
	 * Codes T, H, S, M and E match getOpcoesFiltroDatatPedido; the dependent rule ties both date
	 * fields to the value "E".
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroDataPedidoDe,filtroDataPedidoAte", value = "E")
	protected String filtroTipoDataPedido;

	/**
	 * Codes T, P and S match getOpcoesFiltroTipoSituacoes; the dependent rule ties filtroSituacao
	 * to the value "S".
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroSituacao", value = "S")
	protected String filtroTipoSituacao;

	/**
	 * Not session-scoped, unlike the situation and date filters, so it does not persist the way
	 * they do.
	 */
	@Parameter(linkToForm = "pesquisaRequisicoes")
	protected Long filtroNumeroRequisicao;

	@InjectAluno
	AlunoUser aluno;

	@InjectSIGES
	ISIGESInstance siges;

	@InjectMessages
	Map<String, String> stageMessages;

	/**
	 * Built on the first call to getDocumentosFlow and reused afterwards by this instance.
	 */
	private DocumentosFlow documentosFlow;

	/**
	 * Maps an operation name to a flow call. Only DO_CANCELAR is handled; any other name, null
	 * included, returns null. The cancel passes the student's course and student codes, so aluno
	 * and its student record must be present.
	 */
	private FlowActionResult<Boolean> alterarRequisicao(
			String operacaoEfectuar, Long numberRequisicaoAlterar)
			throws TooManyContextParamsException, MissingContextException,
			FlowException, HibernateException, IdentityManagerException,
			NetpaUserPreferencesException, InternalFrameworkException,
			SIGESException, ConfigurationException, DataSetException {

		FlowActionResult<Boolean> actionResult = null;

		if (DO_CANCELAR.equals(operacaoEfectuar)) {
			actionResult = getDocumentosFlow().cancelarRequisicaoDocumento(
					numberRequisicaoAlterar,
					aluno.getAluno().getId().getCodeCurso(),
					aluno.getAluno().getId().getCodeAluno());
		}
		return actionResult;
	}

	@Execute
	public void execute() throws DataSetException {

		// Missing filter types default to "T", so the search starts with no situation or date
		// restriction.
		if (filtroTipoSituacao == null) {
			filtroTipoSituacao = "T";
		}
		if (filtroTipoDataPedido == null) {
			filtroTipoDataPedido = "T";
		}
	}

	protected DocumentosFlow getDocumentosFlow()
			throws TooManyContextParamsException, MissingContextException,
			FlowException {
		// Built from the injected siges and context on the first call, then cached in
		// documentosFlow.
		if (documentosFlow == null) {
			documentosFlow = DocumentosFlow.getInstance(siges, context,
					"cd_funcionario");
		}
		return documentosFlow;
	}

	/**
	 * Option codes must match the date branches in getRequisicoesDocumentos; labels come from
	 * stage messages.
	 */
	public List<Option<String>> getOpcoesFiltroDatatPedido()
			throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("todos")));
		result.add(new Option<String>("H", stageMessages.get("hoje")));
		result.add(new Option<String>("S", stageMessages.get("semana")));
		result.add(new Option<String>("M", stageMessages.get("mes")));
		result.add(new Option<String>("E", stageMessages.get("entreDatas")));
		return result;
	}

	public List<Option<String>> getOpcoesFiltroSituacoesDocumento()
			throws DataSetException {
		// One option per row of the situation table, with codeSituacaoRequisicao as the value and
		// descricao as the label; the chosen code becomes filtroSituacao.
		Query<TableSituacaoRequisicao> query = siges.getDocumentos()
				.getTableSituacaoRequisicaoDataSet().query();
		return Option.listToOptions(query.asList(), "codeSituacaoRequisicao",
				"descricao");
	}

	/**
	 * Codes T, P and S are the ones getRequisicoesDocumentos checks for filtroTipoSituacao.
	 */
	public List<Option<String>> getOpcoesFiltroTipoSituacoes() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("todos")));
		result.add(new Option<String>("P", stageMessages.get("pendentes")));
		result.add(new Option<String>("S", stageMessages
				.get("situacaoEspecifica")));
		return result;
	}

	@OnAJAX("requisicoesdocumentos")
	public IJSONResponse getRequisicoesDocumentos() throws DataSetException,
			TooManyContextParamsException, MissingContextException,
			RuleGroupException, FlowException, IdentityManagerException,
			HibernateException, NetpaUserPreferencesException,
			InternalFrameworkException, SIGESException, ConfigurationException {

		// Columns are the order id, request number, document title, order date, situation
		// description, and the name of the employee linked to the request.
		String[] valuesArray = new String[] {
				RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO(),
				"numberRequisicao",
				RequisicaoDocumentos.FK().tableDocumentos().TITULO(),
				RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO(),
				RequisicaoDocumentos.FK().tableSituacaoRequisicao()
						.DESCRICAO(),

				RequisicaoDocumentos
						.FK()
						.funcionarios()
						.individuo()
						.NOME() };

		JSONResponseDataSetGrid<RequisicaoDocumentos> response = new JSONResponseDataSetGrid<RequisicaoDocumentos>(
				siges.getDocumentos().getRequisicaoDocumentosDataSet(), valuesArray);

		response.setHandleRESTActions(false, false, false, false, null);
		response.addJoin(RequisicaoDocumentos.FK().tableModoEntrega(),
				JoinType.NORMAL);
		// The employee and their individual are left outer joins, so requests with no employee
		// still appear, with an empty name.
		response.addJoin(RequisicaoDocumentos.FK().funcionarios(),
				JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().funcionarios().individuo(),
				JoinType.LEFT_OUTER_JOIN);

		// Both flow-based calculated fields share the cached DocumentosFlow from
		// getDocumentosFlow.
		response.addCalculatedField("accaoRequisicaoCalc",
				new AccaoRequisicaoCalcField(stageMessages,
						getDocumentosFlow()));
		response.addCalculatedField("urgente", new UrgenteCalcField());
		response.addCalculatedField("consultaRequisicaoCalc",
				new ConsultaRequisicaoCalcField(stageMessages,
						getDocumentosFlow().getDocumentosRules(), context.getSession()));
		// Newest requests first by default.
		response.addDefaultSort(new Sort(SortMode.DESCENDING,
				"numberRequisicao"));
		// Every filter below is added only when a student is injected. The first limits rows to
		// that student's individual id, and the rest narrow that set further.
		if (aluno != null) {
			response.addFilter(new Filter("pedidoRequisicoes.individuo.idIndividuo",
					FilterType.EQUALS,
					aluno.getAluno().getIndividuo().getIdIndividuo().toString()));

			if (filtroTipoSituacao != null && !"T".equals(filtroTipoSituacao)) {
				if ("P".equals(filtroTipoSituacao)) {
					// For pending requests, the active situation codes from the rules are joined
					// into one comma-separated string for an IN filter; e.g. codes 1 and 3 become
					// one string listing both.
					response.addFilter(new Filter("tableSituacaoRequisicao.codeSituacaoRequisicao",
							FilterType.IN, CollectionUtils
									.listToCommaSeparatedString((List) getDocumentosFlow()
											.getDocumentosRules().getSituacaoesActivasDocumentos().getResult())));
				} else if ("S".equals(filtroTipoSituacao)
						&& filtroSituacao != null) {
					// With "S" but no chosen situation, no situation filter is added and every
					// situation shows.
					response.addFilter(new Filter(
							"tableSituacaoRequisicao.codeSituacaoRequisicao",
							FilterType.EQUALS, filtroSituacao.toString()));
				}
			}

			if (filtroNomeDocumento != null) {
				// Spaces become % wildcards, so other text may fall between words; e.g. "certidao
				// matricula" becomes "certidao%matricula".
				response.addFilter(new Filter("tableDocumentos.titulo",
						FilterType.LIKE, filtroNomeDocumento.replaceAll(" ",
								"%")));
			}
			if (filtroNumeroPedido != null) {
				response.addFilter(new Filter("pedidoRequisicoes.idPedido",
						FilterType.EQUALS, filtroNumeroPedido.toString()));
			}
			if (filtroNumeroRequisicao != null) {
				response.addFilter(new Filter(
						"numberRequisicao",
						FilterType.EQUALS, filtroNumeroRequisicao.toString()));
			}

			if (filtroTipoDataPedido != null
					&& !"T".equals(filtroTipoDataPedido)) {

				// Situaçao por data
				if ("E".equals(filtroTipoDataPedido)) { // filtroDataPedidoDe e
														// filtroDataPedidoAte não
														// podem estar a null.
					if (filtroDataPedidoDe != null && filtroDataPedidoAte != null) {
						// If either date is still null, no date filter is added.
						response.addFilter(new Filter("pedidoRequisicoes.datePedido",
								FilterType.BETWEEN, filtroDataPedidoDe,
								filtroDataPedidoAte));
					}
					// Hoje
				} else if ("H".equals(filtroTipoDataPedido)) {
					// Matches the order date exactly against today's date, formatted by
					// DateUtils.simpleDateToString.
					response.addFilter(new Filter("pedidoRequisicoes.datePedido",
							FilterType.EQUALS, DateUtils
									.simpleDateToString(new Date())));

				} else if ("S".equals(filtroTipoDataPedido)) { // Últimos 7 dias.
					// The range starts seven days before now; e.g. on the 15th it covers the 8th
					// through the 15th.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, -7);
					response.addFilter(new Filter("pedidoRequisicoes.datePedido",
							FilterType.BETWEEN, DateUtils
									.simpleDateToString(calendar.getTime()), DateUtils
									.simpleDateToString(new Date())));

				} else if ("M".equals(filtroTipoDataPedido)) { // Este mes.
					Calendar calendar = Calendar.getInstance();
					// Only the day is changed to 1, so the range starts on the first of the
					// current month; e.g. on the 20th it covers the 1st through the 20th.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					response.addFilter(new Filter("pedidoRequisicoes.datePedido",
							FilterType.BETWEEN, DateUtils
									.simpleDateToString(calendar.getTime()), DateUtils
									.simpleDateToString(new Date())));
				}
			}
		}

		// Sets the same flags as at the start again; PUT requests are handled by the code below.
		response.setHandleRESTActions(false, false, false, false, null);
		// A PUT carries the operation in the body's operacao attribute and the request number in
		// its id attribute.
		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
			String operacaoEfectuar = response
					.getBeanAttributesFromJSONRequestBody(context).get(
							"operacao");
			String numberRequisicaoAlterar = response
					.getBeanAttributesFromJSONRequestBody(context).get("id");
			// Long.valueOf throws NumberFormatException when id is missing or not a number.
			FlowActionResult<Boolean> actionResult = alterarRequisicao(
					operacaoEfectuar, Long.valueOf(numberRequisicaoAlterar));
			// Unknown operations produce no result
			if (actionResult != null && !FlowActionResults.SUCCESS.equals(actionResult.getResult())) {
				// On failure the grid response carries the flow exception's message; on success
				// nothing is set and the plain grid response is returned.
				response.setActionResponse(new RESTfullResponse(actionResult.getException()
						.getMessage(), false, null));
			}
		}

		return response;
	}
}
