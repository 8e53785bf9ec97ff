/*
 * Maintains the configuration that governs document requests, stored as a general row with id 1
 * plus optional rows per institution, and serves the view that edits it. A page request runs
 * execute, which calls parametrizacao: when gravarParametrizacao is true, it validates and writes
 * the submitted form values, and then it always reloads the selected row into the parameter fields
 * and the stage results. The getConfiguracoes AJAX endpoint serves the grid of all rows; it
 * refuses some inserts, deletes and edits, and clears the DocumentosRules cache after accepted
 * writes. The remaining getters build option lists for the view's combo boxes and checkboxes.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.siges.TableInstituic;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Parametrização de Requisições", 
service="ParametrizacaoRequisicoesService")
@View(target="documentosnet/bo/ParametrizacaoRequisicoes.jsp")
@Callback
public class ParametrizacaoRequisicoes extends AbstractGestao {
		
	/**
	 * Institution whose row the main form edits; -1 or null selects the general row with id 1.
	 */
	@Parameter(linkToForm="parametrizacao")
	protected Long codeInstituic;
		
	/**
	 * Institution filter for the grid; when null or -1 the grid shows every row.
	 */
	@Parameter(linkToForm="filterConfiguracoes")
	protected Long codeInstituicFilter;
	
	/**
	 * Institution chosen in the detail form, used by getEmolumentos to restrict the emolument
	 * list; -1 means no restriction.
	 */
	@Parameter(linkToForm="detailConfiguracao")
	protected Long codeInstituicao;
	
	@Context	
	protected IDIFContext context;
	
	/**
	 * Required on the detail form, while the main form instead reads checkboxes named
	 * situacaopermitecancelar plus the situation code straight from the request.
	 */
	@Parameter(linkToForm = "detailConfiguracao", constraints="required")
	protected StringArray estadosPermitemCancelar;
	
	@Parameter(linkToForm = "parametrizacao")
	protected Boolean gravarParametrizacao;
	
	@Parameter(linkToForm = "parametrizacao")
	protected String parDebitaTaxasEmolProprio;

	@Parameter(linkToForm = "parametrizacao")
	protected Long parEmolumentoTaxas;

	@Parameter(constraints="required", linkToForm = "detailConfiguracao")
	protected Long parEmolumentoTaxasDetail;
	
	@Parameter(linkToForm = "parametrizacao")
	protected Long parEmolumentoTxModoEntrega;

	@Parameter(constraints="required", linkToForm = "detailConfiguracao")
	protected Long parEmolumentoTxModoEntregaDetail;
	
	/**
	 * When the value is S, the dependent rule disables the day count field.
	 */
	@Parameter(linkToForm = "parametrizacao")
	@Rule(ruleId="dependent", parameters = {"parNrDiasExpira"}, value="S:Sim", action=ParameterRuleAction.DISABLE)
	protected String parExpiraDoc;
	
	@Parameter(constraints="required", linkToForm = "detailConfiguracao")
	@Rule(ruleId="dependent", parameters = {"parNrDiasExpiraDetail"}, value="S:Sim", action=ParameterRuleAction.DISABLE)
	protected String parExpiraDocDetail;
	
	@Parameter(linkToForm = "parametrizacao")
	protected Long parLimiteDocTxModoEntrega;

	@Parameter(constraints="required", linkToForm = "detailConfiguracao")
	protected Long parLimiteDocTxModoEntregaDetail;

	/**
	 * Rule value 2 matches the second option from getOpcoesModoCalcTxModoEntrega; choosing it
	 * disables the delivery emolument and limit fields.
	 */
	@Parameter(linkToForm = "parametrizacao")
	@Rule(ruleId="dependent", parameters = {"parEmolumentoTxModoEntrega","parLimiteDocTxModoEntrega"}, value="2", action=ParameterRuleAction.DISABLE)
	protected Long parModoCalcTxModoEntrega;
		
	@Parameter(constraints="required", linkToForm="detailConfiguracao")
	@Rule(ruleId="dependent", parameters = {"parLimiteDocTxModoEntregaDetail"}, value="2", action=ParameterRuleAction.DISABLE)
	protected Long parModoCalcTxModoEntregaDetail;
	
	@Parameter(linkToForm = "parametrizacao")
	protected Long parMomentoGeracaoEmol;
	
	@Parameter(constraints="required", linkToForm="detailConfiguracao")
	protected Long parMomentoGeracaoEmolDetail;

	/**
	 * The framework checks max=99, but execute drops this field's framework errors and
	 * parametrizacao checks the same limit itself.
	 */
	@Parameter(linkToForm = "parametrizacao", constraints = "max=99")
	protected Long parNrDiasExpira;
	
	@Parameter(linkToForm = "detailConfiguracao", defaultValue="0", constraints = "required,max=99")
	protected Long parNrDiasExpiraDetail;

	@Parameter(linkToForm = "parametrizacao")
	protected String parPermiteAltValorDoc;

	@Parameter(linkToForm = "detailConfiguracao", defaultValue="S", constraints="required")
	protected String parPermiteAltValorDocDetail;

	/**
	 * Filled by the framework with the validation errors for the request; execute and
	 * parametrizacao both change it before hasErrors is checked.
	 */
	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	@InjectMessages
	Map<String,String> stageMessages;

	/**
	 * Built lazily by getDocumentosFlow and kept for the life of this stage instance.
	 */
	private DocumentosFlow documentosFlow;
	
	/**
	 * Per-instance cache of the three cancellable situations; it stays null until
	 * getSituacoesPermitemCancelar first runs, so the save loop and the stage result share one
	 * query.
	 */
	private List<TableSituacaoRequisicao> parSituacoesPermitemCancelar = null;
	
	
	@Execute
	public void execute() throws DataSetException, ConfigurationException, TooManyContextParamsException, RuleGroupException, FlowException, MissingContextException {
		
		// With multi-institution active and no institution chosen, -1 is used, which the rest of
		// the class treats as "none / general".
		if ((getIsMultiInstituicaoAtiva()) && (this.codeInstituic == null)) {
			this.codeInstituic = -1L;
		}

		// Drops the framework's errors for the main form's fields, so they cannot block the save;
		// of these checks, only the day limit is applied again in parametrizacao.
		this.parameterErrors.getAllParameterErrors().remove("parExpiraDoc");
		this.parameterErrors.getAllParameterErrors().remove("parNrDiasExpira");
		this.parameterErrors.getAllParameterErrors().remove("parPermiteAltValorDoc");
		this.parameterErrors.getAllParameterErrors().remove("parMomentoGeracaoEmol");
		this.parameterErrors.getAllParameterErrors().remove("parEmolumentoTaxas");
		this.parameterErrors.getAllParameterErrors().remove("parModoCalcTxModoEntrega");
		this.parameterErrors.getAllParameterErrors().remove("parEmolumentoTxModoEntrega");
		this.parameterErrors.getAllParameterErrors().remove("parLimiteDocTxModoEntrega");
		this.parameterErrors.getAllParameterErrors().remove("parSituacoesPermitemCancelar");
		// Runs the save and then the reload; the reload also runs on plain page views, when
		// gravarParametrizacao is not set.
		parametrizacao();
	}
	
	/**
	 * Serves the configuration grid with REST actions enabled, checks POST, DELETE and PUT
	 * requests before returning, and clears the rules cache only when the request is not refused.
	 */
	@OnAJAX("getConfiguracoes")
	public IJSONResponse getConfiguracoes() throws Exception
	{
		// Grid columns, which are the same configuration attributes that parametrizacao writes,
		// plus the institution's code and description taken through the join.
		String[] fields = {"id",
				ConfigDocumentos.FK().tableInstituic().CODEINSTITUIC(),
				ConfigDocumentos.FK().tableInstituic().DESCINSTITUIC(),
				"expiraDoc",
				"numberDiasExpira",
				"permiteAlterarValorDoc",
				"momentoGeraEmol",
				"codeEmolumentoTaxas",
				"modoCalcTxModoEntrega",
				"codeEmolTxModoEntrega",
				"limDocTxModoEntrega",
				"estadosPermitemCancelar",
				"emolSepTaxas"};
		
		JSONResponseDataSetGrid<ConfigDocumentos> response = new JSONResponseDataSetGrid<ConfigDocumentos>(siges.getDocumentos().getConfigDocumentosDataSet(), fields);
		response.setHandleRESTActions(true, true, true, true, null);
		// A left outer join keeps rows with no institution, such as the general row, in the grid.
		response.addJoin(ConfigDocumentos.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		response.addCalculatedField("instituicaoCalc", new InstituicaoCalcField(stageMessages));
		
		if ((codeInstituicFilter != null) && (!codeInstituicFilter.equals(Long.valueOf(-1L)))) {
			response.addFilter(new Filter(ConfigDocumentos.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, codeInstituicFilter.toString()));
		}
		// Inserts need an institution, and each institution may have only one row; a count other
		// than zero refuses the insert.
		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
			String codeInstituicao = response.getBeanAttributesFromJSONRequestBody(context).get(ConfigDocumentos.FK().tableInstituic().CODEINSTITUIC());
			if (StringUtils.isEmpty(codeInstituicao))
			{
				// Each refusal puts a message in a failed action response and returns early,
				// skipping the validation and cache steps below.
				response.setActionResponse(new RESTfullResponse(stageMessages.get("temDesEscolherInstituicao"), Boolean.valueOf(false), null));
				
				return response;
			}
			Query<ConfigDocumentos> query = siges.getDocumentos().getConfigDocumentosDataSet().query().equals(ConfigDocumentos.FK().tableInstituic().CODEINSTITUIC(), codeInstituicao);
			
			Long countInstituicoes = query.count();
			if (countInstituicoes.longValue() != 0L) {
				response.setActionResponse(new RESTfullResponse(stageMessages.get("jaExisteConfiguracaoInstituicaoEscolhida"), 
						Boolean.valueOf(false), null));
				
				return response;
			}

		}
		else if (RESTAction.DELETE.equals(context.getRequest().getRestAction())) {
			String id = response.getBeanAttributesFromJSONRequestBody(context).get(ConfigDocumentos.FK().ID());
			// The row with id 1 is the general configuration, which parametrizacao falls back to,
			// so it cannot be deleted.
			if (id.equals("1")) {
				response.setActionResponse(new RESTfullResponse(stageMessages.get("naoPodeApagarInstituicaoGeral"), Boolean.valueOf(false), null));

				return response;
			}
		}

		// Applies the same 0 to 99 day limit as the main form to grid inserts and edits; an empty
		// value passes and stays null.
		if ((RESTAction.PUT.equals(context.getRequest().getRestAction())) || (RESTAction.POST.equals(context.getRequest().getRestAction()))) {
			String nrDiasExpitaStr = response.getBeanAttributesFromJSONRequestBody(context).get("numberDiasExpira");
			Long nrDiasExpita = null;
			if (StringUtils.isNotEmpty(nrDiasExpitaStr)) {
				// The day count is posted as text. A non-numeric value is refused with the same
				// message as a value out of range.
				try {
					nrDiasExpita = new Long(nrDiasExpitaStr);
				} catch (NumberFormatException e) {
					response.setActionResponse(new RESTfullResponse(stageMessages.get("msgErroParNrDiasExpira"), Boolean.valueOf(false), null));

					return response;
				}
			}

			// For example, 120 is refused here, while 99 is accepted.
			if ((nrDiasExpita != null) && (nrDiasExpita.longValue() > 99L)) {
				response.setActionResponse(new RESTfullResponse(stageMessages.get("msgErroParNrDiasExpira"), Boolean.valueOf(false), null));

				return response;
			}

		}

		// Any write that got this far clears the cached rules, so later lookups read the changed
		// configuration.
		if ((RESTAction.PUT.equals(context.getRequest().getRestAction())) || (RESTAction.DELETE.equals(context.getRequest().getRestAction())) || (RESTAction.POST.equals(context.getRequest().getRestAction()))) {
			DocumentosRules.invalidateCache();
		}

		return response;
	}
	

	/**
	 * Creates the flow on the first call and returns that same object afterwards, bound to the
	 * cd_funcionario context parameter.
	 */
	@Override
	protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
		if (documentosFlow == null) {
			documentosFlow = DocumentosFlow.getInstance(siges,context,"cd_funcionario");
		}
		return documentosFlow;
	}

	/**
	 * Emolument combo box; under multi-institution with a specific institution chosen, the list is
	 * limited to emoluments whose financial institution is tied to that institution or to no
	 * institution.
	 */
	@OnAJAX("emolumentos")
	public IJSONResponse getEmolumentos() throws DataSetException, MissingContextException, RuleGroupException, ConfigurationException, NetpaUserPreferencesException {
		JSONResponseDataSetComboBox<TableEmolume> response = new JSONResponseDataSetComboBox<TableEmolume>(siges.getCXA().getTableEmolumeDataSet(), "descEmolume", Boolean.valueOf(true));

		if ((NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) && 
				(codeInstituicao != null) && (!new Long("-1").equals(codeInstituicao))) {
			String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
			if (StringUtils.isBlank(instituicoes)) {
				instituicoes = "-1";
			}
			// Left outer joins keep emoluments that lack a financial institution or an
			// association, so the IS NULL branch of the OR filter can match them.
			response.addJoin(TableEmolume.FK().ifinanceira(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses(),JoinType.LEFT_OUTER_JOIN);
			response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
			if ((codeInstituicao != null) && (!new Long("-1").equals(codeInstituicao))) {
				response.addFilterSet(ConditionOperator.OR)
				.isNull(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC()).equals(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), codeInstituicao.toString());
			}
		}

		return response;
	}
	
	/**
	 * Wraps the configuration flag for the view and for execute; the value is read again on each
	 * call.
	 */
	public Boolean getIsMultiInstituicaoAtiva() throws ConfigurationException
	{
		return Boolean.valueOf(NetpaConfiguration.getInstance().getMultiInstituicaoActiva());
	}

	/**
	 * Public emoluments for the main form, limited to those tied to codeInstituic when one is
	 * chosen; here there is no IS NULL branch, unlike getEmolumentos.
	 */
	public List<Option<String>> getListaEmolumentos() throws DataSetException, MissingContextException, RuleGroupException
	{
		Query<TableEmolume> query = CXARules.getInstance(siges).getEmolumentosPublicos().getResult();
		if ((codeInstituic != null) && (!codeInstituic.equals(Long.valueOf(-1L))))
		{
			query.equals(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), 
					codeInstituic.toString());
		}
		
		return Option.listToOptions(query.asList(), "codeEmolume", "descEmolume");
	}
	
	/**
	 * Yes and no options stored as S and N, the same codes that parametrizacao writes to the flag
	 * columns.
	 */
	public List<Option<String>> getListaSimNao()
	{
	    List<Option<String>> values = new ArrayList<Option<String>>();
	    values.add(new Option<String>("S", stageMessages.get("simValue")));
	    values.add(new Option<String>("N", stageMessages.get("naoValue")));
	    
	    return values;
	}
	
	/**
	 * Public institutions; under multi-institution, only those in the user's preference list, with
	 * -1 used when the list is null.
	 */
	@Override
	public List<Option<String>> getOpcoesInstuicao() throws DataSetException, ConfigurationException, NetpaUserPreferencesException
	{
		List<Option<String>> options = new ArrayList<Option<String>>();

		Query<TableInstituic> query = siges.getSIGES().getTableInstituicDataSet().query();
		query.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva())
		{
			String instituicoes = StringUtils.nvl(NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario(),"-1");
			query.in("codeInstituic", instituicoes);
		}
		
		options.addAll(
				Option.listToOptions(query.asList(), "codeInstituic", "descInstituic"));
		return options;
	}
	
	/**
	 * Codes 1 and 2 are what parModoCalcTxModoEntrega stores; parametrizacao stores 1 when no
	 * value is submitted.
	 */
	public List<Option<String>> getOpcoesModoCalcTxModoEntrega()
	{
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("1", stageMessages.get("opcaoModoCalcTxModoEntrega1")));
		result.add(new Option<String>("2", stageMessages.get("opcaoModoCalcTxModoEntrega2")));
		
		return result;
	}
	
	/**
	 * Codes 1 and 2 for parMomentoGeracaoEmol; 1 is the default on save and on load.
	 */
	public List<Option<String>> getOpcoesMomentoGeracaoEmol()
	{
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("1", stageMessages.get("opcaoMomentoGeracaoEmol1")));
		result.add(new Option<String>("2", stageMessages.get("opcaoMomentoGeracaoEmol2")));
		
		return result;
	}
	
	/**
	 * Loads only the awaiting-issue, awaiting-payment and awaiting-validation situations, once per
	 * stage instance, and returns that cached list on later calls.
	 */
	private List<TableSituacaoRequisicao> getSituacoesPermitemCancelar() throws DataSetException
	{
		if (parSituacoesPermitemCancelar == null) {
			Query<TableSituacaoRequisicao> query = siges.getDocumentos().getTableSituacaoRequisicaoDataSet().query();
			query.in("codeSituacaoRequisicao",
					DocumentosConstants.SITUACAO_AGUARDA_EMISSAO + ","
							+ DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO + ","
							+ DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO);
			parSituacoesPermitemCancelar = query.asList();
		}
		return parSituacoesPermitemCancelar;
	}
	
	/**
	 * Checkbox options whose values are the situation codes; these match the codes that
	 * parametrizacao looks for in the request parameter names.
	 */
	public List<Option<String>> getSituacoesPermitemCancelarOptions() throws DataSetException
	{
		List<Option<String>> values = new ArrayList<Option<String>>();
		for(TableSituacaoRequisicao tableSituacaoRequisicao : getSituacoesPermitemCancelar())
			values.add(new Option<String>(tableSituacaoRequisicao.getCodeSituacaoRequisicao().toString(),
					tableSituacaoRequisicao.getDescricao()));
		
		return values;
	}

	/**
	 * Saves the submitted form values into the selected configuration row when asked, then reloads
	 * that row into the fields, so the page always shows the stored values, even after a refused
	 * save.
	 */
	private void parametrizacao()
			throws DataSetException, ConfigurationException {
		if (this.gravarParametrizacao != null && this.gravarParametrizacao) {

			// A framework constraint exception is printed and not thrown, so in that case the save
			// would go on without this error.
			if ((this.parNrDiasExpira != null) && (this.parNrDiasExpira > 99L)) {
				try {
					this.parameterErrors.addParameterError("parNrDiasExpira",
							new ParameterError(this.stageMessages.get("msgErroParNrDiasExpira"), ParameterErrorType.CONSTRAINT));
				} catch (ParameterException e1) {
					e1.printStackTrace();
				}
			}

			// Errors left on the form's fields after execute removed its own list, plus the day
			// limit added above, stop the whole save.
			if (!(this.parameterErrors.hasErrors())) {

				// Builds a list that begins with a space and ends with a comma; for example,
				// ticking situations 1 and 3 gives " 1,3,", and ticking none leaves " ".
				String situacoesPermitemCancelar = " ";

				for (TableSituacaoRequisicao situacao : getSituacoesPermitemCancelar()) {
					// A checkbox counts as ticked when its request parameter,
					// situacaopermitecancelar followed by the code, is not blank.
					String value = (String) this.context.getRequest().getParameters().get("situacaopermitecancelar" + situacao.getCodeSituacaoRequisicao());

					if (StringUtils.isNotBlank(value)) {
						situacoesPermitemCancelar = situacoesPermitemCancelar + situacao.getCodeSituacaoRequisicao()+ ",";
					}
				}

				ConfigDocumentos configDocumentos = null;

				// A specific institution under multi-institution edits that institution's row;
				// every other case edits the general row with id 1.
				if ((this.codeInstituic != null) && (!this.codeInstituic.equals(Long.valueOf(-1L)))
						&& NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {

					Query<ConfigDocumentos> query = siges.getDocumentos().getConfigDocumentosDataSet()
							.query();
					query.equals(ConfigDocumentos.FK().tableInstituic().CODEINSTITUIC(), codeInstituic.toString());
					configDocumentos = query.singleValue();
				} else {

					configDocumentos = ConfigDocumentos.getInstance(1L);
				}

				// With no row yet for the institution, the object loaded for the general row gets
				// a null id and the institution, and is inserted as a new row, so it starts from
				// the general values before the form values below are applied.
				if (configDocumentos == null) {
					
					ConfigDocumentos configGeral = ConfigDocumentos.getInstance(1L);
					
					ConfigDocumentos configInstituicao = configGeral;
					
					configInstituicao.setId(null);
					
					TableInstituic tableInstituic = this.siges.getSIGES().getTableInstituicDataSet().get(codeInstituic);
					
					configInstituicao.setTableInstituic(tableInstituic);
					
					configDocumentos = siges.getDocumentos().getConfigDocumentosDataSet().insert(configInstituicao);
				}


				// Each field that was not submitted falls back to a fixed default: S, 1 or N,
				// depending on the field.
				if (this.parExpiraDoc == null) {
					configDocumentos.setExpiraDoc("S");
				} else {
					configDocumentos.setExpiraDoc(this.parExpiraDoc);
				}
				// Only a null day count gets here as 0, because a value above 99 already raised an
				// error and skipped the save.
				if ((this.parNrDiasExpira != null) && (this.parNrDiasExpira <= 99L)) {
					configDocumentos.setNumberDiasExpira(this.parNrDiasExpira);
				}
				else {
					configDocumentos.setNumberDiasExpira(0L);
				}

				if (this.parPermiteAltValorDoc == null) {
					configDocumentos.setPermiteAlterarValorDoc("S");
				} else {
					configDocumentos.setPermiteAlterarValorDoc(this.parPermiteAltValorDoc);
				}
				if (this.parMomentoGeracaoEmol == null) {
					configDocumentos.setMomentoGeraEmol(1L);
				} else {
					configDocumentos.setMomentoGeraEmol(this.parMomentoGeracaoEmol);
				}

				// The emolument codes and the limit are stored as they came in, so an empty field
				// clears the stored value.
				configDocumentos.setCodeEmolumentoTaxas(this.parEmolumentoTaxas);
				if (this.parModoCalcTxModoEntrega == null) {
					configDocumentos.setModoCalcTxModoEntrega(1L);
				} else {
					configDocumentos.setModoCalcTxModoEntrega(this.parModoCalcTxModoEntrega);
				}
				configDocumentos.setCodeEmolTxModoEntrega(this.parEmolumentoTxModoEntrega);
				configDocumentos.setLimDocTxModoEntrega(this.parLimiteDocTxModoEntrega);
				configDocumentos.setEstadosPermitemCancelar(situacoesPermitemCancelar);

				if (this.parDebitaTaxasEmolProprio == null) {
					configDocumentos.setEmolSepTaxas("N");
				} else {
					configDocumentos.setEmolSepTaxas(this.parDebitaTaxasEmolProprio);
				}
				// The update and the cache clearing run on both paths, whether the row was just
				// inserted or found.
				siges.getDocumentos().getConfigDocumentosDataSet().update(configDocumentos);

				DocumentosRules.invalidateCache();
			}
		}

		// Selects the row to show, using the same rule as the save: a specific institution under
		// multi-institution, and otherwise the general row.
		String where_condition = " WHERE ID = 1";
		if ((this.codeInstituic != null) && (!this.codeInstituic.equals(Long.valueOf(-1L))) && (NetpaConfiguration.getInstance().getMultiInstituicaoActiva())) {
			where_condition = " WHERE CD_INSTITUICAO = " + codeInstituic; 
		}
		
		Session session = this.siges.getSession();
		// Raw Oracle SQL is used for the read, with the institution code, a Long, joined straight
		// into the WHERE clause.
		SQLDataSet sigesDataSet = new SQLDataSet(session,
				"SELECT * FROM CONFIG_DOCUMENTOS  " + where_condition,
				SQLDialect.ORACLE);

		// A missing row leads to the default values in the else branch.
		GenericBeanAttributes generic = sigesDataSet.query().singleValue();

		if (generic != null) {
			this.parExpiraDoc = generic.getAttributeAsString("expira_doc");
			// Numeric columns are parsed from their text; an empty column gives the same default
			// as the save path, and a value that is not numeric throws NumberFormatException.
			this.parNrDiasExpira = (StringUtils.isNotEmpty(generic.getAttributeAsString("nr_dias_expira")) ? new Long(generic.getAttributeAsString("nr_dias_expira")) : 0);
			this.parPermiteAltValorDoc = generic.getAttributeAsString("permite_alterar_valor_doc");
			this.parMomentoGeracaoEmol = (StringUtils.isNotEmpty(generic.getAttributeAsString("momento_gera_emol")) ? new Long(generic.getAttributeAsString("momento_gera_emol")) : 1);
			this.parEmolumentoTaxas = (StringUtils.isNotEmpty(generic.getAttributeAsString("cd_emolumento_taxas")) ? new Long(generic.getAttributeAsString("cd_emolumento_taxas")) : null);			
			this.parModoCalcTxModoEntrega = (StringUtils.isNotEmpty(generic.getAttributeAsString("modo_calc_tx_modo_entrega")) ? new Long(generic.getAttributeAsString("modo_calc_tx_modo_entrega")) : 1);
			this.parEmolumentoTxModoEntrega = (StringUtils.isNotEmpty(generic.getAttributeAsString("cd_emol_tx_modo_entrega")) ? new Long(generic.getAttributeAsString("cd_emol_tx_modo_entrega")) : null);
			this.parLimiteDocTxModoEntrega = (StringUtils.isNotEmpty(generic.getAttributeAsString("lim_doc_tx_modo_entrega")) ? new Long(generic.getAttributeAsString("lim_doc_tx_modo_entrega")) : null);
			// Cancellable situations go to the view as a stage result, not a field; with no stored
			// value, 1,3, is used.
			this.context.addStageResult("estadosPermitemCancelar", (StringUtils.isNotEmpty(generic.getAttributeAsString("estados_permitem_cancelar")) ? generic.getAttributeAsString("estados_permitem_cancelar") : "1,3,"));
			this.parDebitaTaxasEmolProprio = generic.getAttributeAsString("emol_sep_taxas");
		} else {
			this.parExpiraDoc = "S";
			this.parNrDiasExpira = 0L;
			this.parPermiteAltValorDoc = "S";
			this.parMomentoGeracaoEmol = 1L;
			this.parEmolumentoTaxas = null;
			this.parModoCalcTxModoEntrega = 1L;
			this.parEmolumentoTxModoEntrega = null;
			this.parLimiteDocTxModoEntrega = null;
			this.context.addStageResult("estadosPermitemCancelar", "1,3,");
			this.parDebitaTaxasEmolProprio = "N";
		}

		// The cached situation list, from the same query the save loop used, lets the view draw
		// one checkbox for each situation.
		this.context.addStageResult("situacoes", getSituacoesPermitemCancelar());
	}
}
