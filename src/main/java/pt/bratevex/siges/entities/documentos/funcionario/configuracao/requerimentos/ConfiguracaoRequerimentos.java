/*
 * Serves the back-office screen that configures requests. It has AJAX grids for request
 * definitions, their availability windows, their required documents and their situations, and they
 * accept REST actions. It also provides option lists, the student-type links of an availability,
 * and the upload or removal of a request's template document. The framework fills the annotated
 * fields from each call's form. requerimentoDispID lives in the session, so the availability
 * chosen in one call is the one the later add, remove and list calls for student types work on.
 * execute and submeterDoc both clear parameter errors and call parametrizacao, which loads the
 * flag that getPermiteAlterarValorEmol exposes to the view.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Truncate;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos.calcfields.AssociacaoTiposAlunoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos.calcfields.FuncionariosTomarPosseReqCalc;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.model.ICSEServiceDirectory;
import pt.bratevex.siges.model.IDocumentosServiceDirectory;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.TableTipalu;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDisp;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoTipalu;
import pt.bratevex.siges.model.data.siges.TableInstituic;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Classe para tratar de entidades simples
 *
 */
@StageDefinition(
		name = "Configuração de Requerimentos", 
		service = "ConfiguracaoRequerimentosService"
)
@View(target = "documentosnet/bo/requerimentos/ConfiguracaoRequerimentos.jsp")
@Callback
public class ConfiguracaoRequerimentos extends AbstractGestao {

	/* TABS */
	protected Integer activeTab = 2;
	
	/* REQUERIMENTOS DISPONIVEIS FORM */ 
	@Parameter(linkToForm="requerimentosDispDetArea")
	protected String disp_ano_lectivo;
	@Parameter(linkToForm="requerimentosDispDetArea")
	protected String disp_curso;
	@Parameter(constraints="required", linkToForm="requerimentosDispDetArea")
	protected String disp_data_fim;
	@Parameter(constraints="required", linkToForm="requerimentosDispDetArea")
	protected String disp_data_inicio;
	@Parameter(linkToForm="requerimentosDispDetArea")
	protected String disp_id;
	@Parameter(linkToForm="requerimentosDispDetArea")
	protected String disp_minEctsAprov;
	/**
	 * Required profile code of the availability; the dependent rule ties the year, course and
	 * minimum ECTS fields to this value when it is "A", the code getListaPerfis pairs with the
	 * perfilAluno message.
	 */
	@Parameter(constraints="required", linkToForm="requerimentosDispDetArea")
	@Rule(
			ruleId="dependent", 
			value="A", 
			parameters="disp_ano_lectivo,disp_curso,disp_minEctsAprov"
	)
	protected String disp_perfil;
	@Parameter(constraints="required", linkToForm="requerimentosDispDetArea")
	protected String disp_requerimento;
	/**
	 * Bound to the delivery-modes form rather than the availability form, although it sits with
	 * the availability fields.
	 */
	@Parameter(constraints="required", linkToForm="modosEntregaDetArea")
	protected String dispensaUploadDocDigital;
	
	/* REQUERIMENTOS DOCUMENTOS DETALHE FORM */
	@Parameter(constraints="required", linkToForm="requerimentosDocsDetArea")
	protected String docs_ativo;
	@Parameter(constraints="required", linkToForm="requerimentosDocsDetArea")
	protected String docs_descricao;
	@Parameter(linkToForm="requerimentosDocsDetArea")
	protected String docs_id;
	@Parameter(constraints="required", linkToForm="requerimentosDocsDetArea")
	protected String docs_obrigatorio;
	@Parameter(constraints="required", linkToForm="requerimentosDocsDetArea")
	protected String docs_requerimento;
	@Parameter(linkToForm="requerimentosDocsDetArea")
	protected String docs_resumo;
	/**
	 * Profile filter for the availability grid; "T", the first option of getListaPerfisFiltro,
	 * adds no profile filter.
	 */
	@Parameter(linkToForm="requerimentosDispFilterArea")
	protected String filterDispPerfil;
	@Parameter(linkToForm="requerimentosDispFilterArea")
	protected String filterDispRequerimento;
	
	/* REQUERIMENTOS DOCUMENTOS FILTER FORM */
	@Parameter(linkToForm="requerimentosDocsFilterArea")
	protected String filterDocsRequerimento;
	
	/* REQUERIMENTOS FILTER FORM */
	@Parameter
	protected String filterReqtoDescricao;
	/**
	 * When set, restricts the request grid to requests whose institution code equals this value.
	 */
	@Parameter(linkToForm="requerimentosFilterArea")
	protected String filterReqtoInstituicao;
	
	/* REQUERIMENTOS DISPONIVEIS DETAILS FORM */
	@Parameter
	protected String idToAdd;
	/**
	 * Code of the student type to unlink from the session availability; a null value makes
	 * delTiposRequerimentosDisp do nothing and return an empty string.
	 */
	@Parameter
	protected String idToDelete;
	
	@Parameter
	protected String instrucoes_requerimento;
	
	/* PARAMETRIZACAO */
	@Parameter
	protected String parPermiteAlterarValorEmol;
		
	@InjectParameterErrors
	protected ParameterErrors parameterErrors;
	
	/* REQUERIMENTOS DETAIL FORM */
	@Parameter(constraints="required", linkToForm="requerimentosDetArea")
	protected String reqto_activo;
	@Parameter(constraints="required", linkToForm="requerimentosDetArea")
	protected String reqto_descricao;
	/**
	 * The dependent rule links the chosen fee to reqto_valor.
	 */
	@Parameter(linkToForm="requerimentosDetArea")
	@Rule(ruleId="dependent", parameters="reqto_valor")
	protected String reqto_emolume;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_funcionario;
	/**
	 * getRequerimentos overwrites this on PUT and POST with the staff list posted in the
	 * calculated column, before passing it to the documents flow.
	 */
	@Parameter(linkToForm="requerimentosDetArea")
	protected StringArray reqto_funcionariosTomarPosse;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_id;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_instituicao;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_instrucoes;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_limiteDiasPag;
	@Parameter(constraints="required", linkToForm="requerimentosDetArea")
	protected String reqto_resumo;
	@Parameter(constraints="required", linkToForm="requerimentosDetArea")
	protected String reqto_suspactinsc;
	@Parameter(linkToForm="requerimentosDetArea")
	protected String reqto_valor;
	
	/**
	 * Session scoped, so it keeps the availability id across the separate AJAX calls that list,
	 * add and remove its student types.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String requerimentoDispID;
	
	/* REQUERIMENTOS SITUACAO DETALHE FORM */
	@Parameter(constraints="required", linkToForm="requerimentosSitDetArea")
	protected String sit_corpo_email;
	@Parameter(constraints="required", linkToForm="requerimentosSitDetArea")
	protected String sit_descricao;
	@Parameter(linkToForm="requerimentosSitDetArea")
	protected Long sit_id;
	@Parameter(constraints="required", linkToForm="requerimentosSitDetArea")
	protected String sit_notificar_aluno;
	@Parameter(constraints="required", linkToForm="requerimentosSitDetArea")
	protected String sit_notificar_funcionario;
	@Parameter(constraints="required", linkToForm="requerimentosSitDetArea")
	protected String sit_permite_delegar;
	
	/**
	 * Compared with the names of FileUpload.Action ADD and DEL to choose between storing and
	 * removing the template in submeterDoc.
	 */
	@Parameter(linkToForm = "documentUpload")
	String action;
	/**
	 * Code of the request that owns the uploaded template; matched against codeRequerimento.
	 */
	@Parameter(linkToForm = "documentUpload")
	String businessId;

	@Parameter(linkToForm = "documentUpload")
	DocumentRepositoryEntry docEntry;
	
	/**
	 * When present, replaces the file name carried by docEntry; otherwise the name is cut down to
	 * its last path segment.
	 */
	@Parameter(linkToForm = "documentUpload")
	String documentUploadFileName;
	
	@Parameter(linkToForm = "documentUpload")
	Long formDocumentId;
	
	/**
	 * Stores new template documents and deletes replaced ones, keyed by the id held in the
	 * request's idTemplate.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;
		
	/**
	 * Localized labels used for option texts, grid decodes and upload warnings; a missing key
	 * yields whatever the map returns for it.
	 */
	@InjectMessages
	Map<String, String> stageMessages;
	
		
	/*********** METHODS ****************************/
	
	@OnAJAX("addTiposRequerimentosDisp")
	public String addTiposRequerimentosDisp() throws DataSetException {
		// Links the student type idToAdd to the availability held in the session by inserting one
		// TableRequerimentoTipalu row; the returned string is the AJAX reply, empty on success.
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		ICSEServiceDirectory cse = siges.getCSE();
		
		// Without a type code nothing is inserted and the empty reply is still returned.
		if (idToAdd != null) {
			try {
				TableRequerimentoTipalu requerimentoTipAlu = new TableRequerimentoTipalu();
				// Both parents are loaded by id before the insert; a failure in either lookup or
				// in the insert lands in the catch below.
				requerimentoTipAlu.setTableRequerimentoDisp(docs.getTableRequerimentoDispDataSet().get(requerimentoDispID));
				requerimentoTipAlu.setTableTipalu(cse.getTableTipaluDataSet().get(idToAdd));
				docs.getTableRequerimentoTipaluDataSet().insert(requerimentoTipAlu);
			} 
			catch (Exception e) {
				e.printStackTrace();
				// Every exception is printed and converted into its localized message for the
				// current language, so the client receives a readable error text instead of an
				// empty string.
				return HibernateUtil.getMessage(e, context.getLanguage()).getMessage();		
			}
		}
		
		return "";
	}
	
	@OnAJAX("delTiposRequerimentosDisp")
	public String delTiposRequerimentosDisp() {
		// Unlinks a student type from the session availability; the row is located by the pair of
		// availability id and type code, then deleted by its own id.
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		
		if (idToDelete != null) {
			try {
				TableRequerimentoTipalu requerimentoTipAlu =
						docs.getTableRequerimentoTipaluDataSet().query()
									 .equals(TableRequerimentoTipalu.FK().tableRequerimentoDisp().IDREQTODISP(), requerimentoDispID)
									 .equals(TableRequerimentoTipalu.FK().tableTipalu().CODETIPALU(), idToDelete)
									 .singleValue();
				
				// A pair that is not linked is not an error: nothing is deleted and the reply
				// stays empty.
				if (requerimentoTipAlu != null) {
					docs.getTableRequerimentoTipaluDataSet().delete(requerimentoTipAlu.getIdReqtoTipalu().toString());
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, context.getLanguage()).getMessage();		
			}
		}
		
		return "";
	}
	
	@Execute
	public void execute() throws DataSetException {
		// Validation errors gathered while binding the form fields are dropped so the page opens
		// without them, then the fee flag is loaded.
		parameterErrors.discardAllErrors();
		parametrizacao();
	}

	/**
	 * Starts at 2; submeterDoc sets it to 0 so the view reopens on tab index 0 after an upload or
	 * removal.
	 */
	public Integer getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(Integer activeTab) {
		this.activeTab = activeTab;
	}

	@OnAJAX("availableTiposRequerimentosDisp")
	public IJSONResponse getAvailableTiposDoRequerimentosDisp() throws DataSetException {
		// Lists the student types that can still be added to the session availability, that is,
		// those not yet linked to it.
		JSONResponseDataSetGrid<TableTipalu> response = 
				new JSONResponseDataSetGrid<TableTipalu>(siges.getCSE().getTableTipaluDataSet());
		
		// the id is concatenated into SQL, so only numeric ids are accepted
		if (requerimentoDispID == null || !requerimentoDispID.matches("-?\\d+")) {
			// The always-false condition makes the grid return no rows instead of every type when
			// there is no usable id, for example "12a".
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		}
		else {
			// The subquery removes types already linked; with id 15 and types 1 and 3 linked to
			// it, only the other types are offered.
			response.addFilter(new Filter(FilterType.SQL,
					"cd_tip_alu not in (select cd_tip_alu from tbrequerimento_tipalu where id_reqto_disp = " + requerimentoDispID + ")"));
		}
		
		return response;
	}
		
	public boolean getIsReadonly() throws IdentityManagerException {
		// Read-only unless the user's groups include supervisao_documentos.
		return !context.getSession().getUser().getGroupIDs().contains("supervisao_documentos");
	}
	
	@OnAJAX("listaAnosLectivos")
	public IJSONResponse getListaAnosLectivos() throws MissingContextException, RuleGroupException, DataSetException {
		// Reads every academic year code with the first nine characters of the value returned by
		// the database function for that code.
		String sql = "select cd_lectivo, substr(calc.lect_formatado(cd_lectivo), 1, 9) cd_lect_fmt from tblectivo";
		
		// Oracle dialect SQL; the rows are wrapped in a list data set keyed on cd_lectivo so they
		// can be sorted in memory.
		SQLDataSet ds = new SQLDataSet(siges.getSession(), sql, SQLDialect.ORACLE);
		ListDataSet<GenericBeanAttributes> anosLectivos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "cd_lectivo", ds.query().asList(), ds.getAttributesDefinition());
		
		Query<GenericBeanAttributes> query = anosLectivos.query();
		// Newest year codes first; the LinkedHashMap below keeps this order in the combo box.
		query.sortBy("CD_LECTIVO", SortMode.DESCENDING);
		
		JSONResponseComboBox result = new JSONResponseComboBox();

		Map<String, String> map = new LinkedHashMap<String, String>();

		for (GenericBeanAttributes generic : query.asList()) {
			map.put(generic.getAttributeAsString("CD_LECTIVO"), generic.getAttributeAsString("CD_LECT_FMT"));
		}

		result.setRecords(map);
		
		return result;
	}
	
	@OnAJAX("listaCursos")
	public IJSONResponse getListaCursos() throws DataSetException, MissingContextException, RuleGroupException {
		// Course combo, narrowed to the institution of the selected request when it has one.
		JSONResponseDataSetComboBox<Cursos> result = new JSONResponseDataSetComboBox<Cursos>(siges.getCSE().getCursosDataSet(), "nameCurso", true);
		
		// "-1" is the value for no request selected; in that case, or with no value, courses of
		// every institution are offered.
		if (disp_requerimento != null && !new Long("-1").toString().equals(disp_requerimento)) {
			TableRequerimento requerimento = siges.getDocumentos().getTableRequerimentoDataSet().get(disp_requerimento);
			
			if (requerimento.getTableInstituic() != null) {
				result.addJoin(Cursos.FK().tableInstituic(), JoinType.NORMAL);
				result.addFilter(new Filter(Cursos.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, requerimento.getTableInstituic().getCodeInstituic().toString()));
			}
		}
		// Only courses with codePublico "S" are offered in any case.
		result.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));

		return result;
	}
	
	@OnAJAX("emolumentos")
	public IJSONResponse getListaEmolumentos() throws DataSetException, MissingContextException, RuleGroupException, ConfigurationException, NetpaUserPreferencesException {
		// Fee combo; in multi-institution mode, or when an institution is chosen, it is narrowed
		// by institution.
		JSONResponseDataSetComboBox<TableEmolume> response = new JSONResponseDataSetComboBox<TableEmolume>(siges.getCXA().getTableEmolumeDataSet(), "descEmolume", true);
		
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva() ||
			(reqto_instituicao != null && !new Long("-1").toString().equals(reqto_instituicao))) {
			
			// Outer joins keep fees that have no financial institution or no institution link, so
			// the null test below can match them.
			response.addJoin(TableEmolume.FK().ifinanceira(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
			
			if (reqto_instituicao != null && !new Long("-1").toString().equals(reqto_instituicao)) {
				// Fees with no institution are always kept, as well as those of the chosen
				// institution.
				response.addFilterSet(ConditionOperator.OR)
							  .isNull(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC())
							  .equals(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), reqto_instituicao.toString());
			}
			else {
				// With no institution chosen, the user's institution list is used; a blank list
				// becomes "-1" so the IN filter has a value and matches no institution code.
				String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
				if (StringUtils.isBlank(instituicoes)) {
					instituicoes = "-1";
				}
				
				response.addFilterSet(ConditionOperator.OR)
							  .isNull(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC())
							  .in(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), instituicoes);
			}
		}
		
		return response;
	}
	
	/**
	 * Public institutions for the institution select; with multi-institution active they are
	 * limited to the user's institutions, and a null list becomes "-1".
	 */
	public List<Option<String>> getListaInstituicoes() throws DataSetException, ConfigurationException, NetpaUserPreferencesException {
		List<Option<String>> options = new ArrayList<Option<String>>();
		
		Query<TableInstituic> query = siges.getSIGES().getTableInstituicDataSet().query();
		query.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			String instituicoes = StringUtils.nvl(NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario(), "-1");
			query.in("codeInstituic", instituicoes);
		}
		
		options.addAll(Option.listToOptions(query.asList(), "codeInstituic", "descInstituic"));
		
		return options;
	}
	
	/**
	 * Profile codes A, C, D and F with their localized labels, in the order shown in the form.
	 */
	public List<Option<String>> getListaPerfis() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		
		values.add(new Option<String>("A", stageMessages.get("perfilAluno")));
		values.add(new Option<String>("C", stageMessages.get("perfilCandidato")));
		values.add(new Option<String>("D", stageMessages.get("perfilDocente")));
		values.add(new Option<String>("F", stageMessages.get("perfilFunc")));
		
		return values;
	}
	
	/**
	 * Same profiles preceded by "T", which getRequerimentosDisp treats as no profile filter.
	 */
	public List<Option<String>> getListaPerfisFiltro() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		
		values.add(new Option<String>("T", stageMessages.get("perfilTodos")));
		values.add(new Option<String>("A", stageMessages.get("perfilAluno")));
		values.add(new Option<String>("C", stageMessages.get("perfilCandidato")));
		values.add(new Option<String>("D", stageMessages.get("perfilDocente")));
		values.add(new Option<String>("F", stageMessages.get("perfilFunc")));
		
		return values; 
	}
		
	/**
	 * Every request, unfiltered, as code and description options.
	 */
	public List<Option<String>> getListaRequerimentos() throws DataSetException {
		Query<TableRequerimento> query = siges.getDocumentos().getTableRequerimentoDataSet().query();
		
		return Option.listToOptions(query.asList(), "codeRequerimento", "descRequerimento");
	}
	
	public List<Option<String>> getListaSimNao() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		
		values.add(new Option<String>("S", stageMessages.get("simValue")));
		values.add(new Option<String>("N", stageMessages.get("naoValue")));
		
		return values; 
	}
	
	/**
	 * True only for exactly "S"; a null or any other value means the fee value cannot be changed.
	 */
	public Boolean getPermiteAlterarValorEmol() {
		return "S".equals(parPermiteAlterarValorEmol);
	}
	
	@OnAJAX("requerimentos")
	public IJSONResponse getRequerimentos() throws TooManyContextParamsException, MissingContextException, DataSetException, FlowException {
		// Columns sent to the request grid, including join paths for staff, fee and institution.
		String[] fields = {
				"codeRequerimento",
				"descRequerimento",
				"resumo",
				"suspActInsc",
				TableDocumentos.FK().funcionarios().CODEFUNCIONARIO(),
				"activo",
				TableRequerimento.FK().tableEmolume().CODEEMOLUME(),
				"valor",
				"limiteDiasPag",
				"idTemplate",
				"instrucoes",
				"workflowId",
				TableRequerimento.FK().tableInstituic().CODEINSTITUIC(),
				TableRequerimento.FK().tableInstituic().DESCINSTITUIC()
		};
	
		JSONResponseDataSetGrid<TableRequerimento> response = new JSONResponseDataSetGrid<TableRequerimento>(siges.getDocumentos().getTableRequerimentoDataSet(), fields);
		
		// Lets the grid carry out REST actions sent by the client on the request table.
		response.setHandleRESTActions(true, true, true, true, null);
		
		// Outer joins keep requests that have no institution, fee or staff.
		response.addJoin(TableRequerimento.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableRequerimento.FK().tableEmolume(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
				
		// The staff column is computed only for reads.
		if (RESTAction.GET.equals(context.getRequest().getRestAction())) {
			response.addCalculatedField("funcionariosTomarPosseCalc", new FuncionariosTomarPosseReqCalc(siges));
		}
		
		// Decode maps the stored S or N to the localized yes or no labels, as "S,<yes>,N,<no>".
		response.addCalculatedField("suspActInscCalc", 
				new Decode("suspActInsc", "S," + stageMessages.get("simValue") + "," +
											    "N," + stageMessages.get("naoValue")));

		response.addCalculatedField("activoCalc", 
				new Decode("activo", "S," + stageMessages.get("simValue") + "," +
											   "N," + stageMessages.get("naoValue")));
		
		// Always ordered by request code.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "codeRequerimento"));
		
		//filters
		if (filterReqtoInstituicao != null) {
			response.addFilter(new Filter(TableRequerimento.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, filterReqtoInstituicao));
		}
		if (filterReqtoDescricao != null) {
			response.addFilter(new Filter("descRequerimento", FilterType.LIKE, filterReqtoDescricao));
		}
		
		// A POST is inserted explicitly from the JSON body; the new request code is stored as the
		// "id" parameter so the staff step below can use it.
		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(context);
			RESTfullResponse restResponse = response.getRESTfulExecutor().insert(newRecordValues);
			response.setActionResponse(restResponse);
			if (restResponse.getData() != null)
				context.getRequest().getParameters().put("id", ((TableRequerimento) restResponse.getData()).getCodeRequerimento());
		}
				
		if (RESTAction.PUT.equals(context.getRequest().getRestAction()) ||
			RESTAction.POST.equals(context.getRequest().getRestAction())) {
			String funcionariosTomarPosse = "";
			Object objFucTomarPosse = context.getRequest().getParameter("funcionariostomarpossecalc");
			if (objFucTomarPosse != null) {
				// Strips JSON array syntax: ["12","34"] becomes 12,34, which
				// setFromCommaSeparatedString then splits.
				funcionariosTomarPosse = objFucTomarPosse.toString().replace("[", "").replace("]", "").replace("\"", "");
			}
			// Without an id, such as a POST whose insert returned no data, the staff list is not
			// processed.
			if (context.getRequest().getParameter("id") != null) {
				String codeRequerimento = context.getRequest().getParameter("id").toString();
				// A fresh array on each call, so an empty posted list passes an empty array to the
				// flow rather than the previous values.
				this.reqto_funcionariosTomarPosse = new StringArray();
				if (StringUtils.isNotEmpty(funcionariosTomarPosse)) {
					this.reqto_funcionariosTomarPosse.setFromCommaSeparatedString(funcionariosTomarPosse);
				}
				
				getDocumentosFlow().tratamentoFuncionariosTomarPosseRequerimentos(codeRequerimento, this.reqto_funcionariosTomarPosse);	
			}			
		}
		
		return response;
	}
	
	@OnAJAX("requerimentosDisp")
	public IJSONResponse getRequerimentosDisp() throws  DataSetException {
		// Columns of the availability grid: request, profile, dates, year, course and minimum
		// ECTS.
		String[] fields = {
				"idReqtoDisp",
				TableRequerimentoDisp.FK().tableRequerimento().CODEREQUERIMENTO(),
				TableRequerimentoDisp.FK().tableRequerimento().DESCREQUERIMENTO(),
				"perfil",
				"dateInicio",
				"dateFim",
				TableRequerimentoDisp.FK().tableLectivo().CODELECTIVO(),
				TableRequerimentoDisp.FK().cursos().CODECURSO(),
				"minEctsAprov"
		};
	
		JSONResponseDataSetGrid<TableRequerimentoDisp> response = new JSONResponseDataSetGrid<TableRequerimentoDisp>(siges.getDocumentos().getTableRequerimentoDispDataSet(), fields);
		
		response.setHandleRESTActions(true, true, true, true, null);
				
		// Inner join on the request, outer joins on year and course, because those two may be
		// empty.
		response.addJoin(TableRequerimentoDisp.FK().tableRequerimento(), JoinType.NORMAL);
		response.addJoin(TableRequerimentoDisp.FK().tableLectivo(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableRequerimentoDisp.FK().cursos(), JoinType.LEFT_OUTER_JOIN);
				
		response.addCalculatedField("perfilCalc", new Decode("perfil", "A," + stageMessages.get("perfilAluno") + "," +
																	   "C," + stageMessages.get("perfilCandidato") + "," +
																	   "D," + stageMessages.get("perfilDocente") + "," +
																	   "F," + stageMessages.get("perfilFunc")));
		
		// Adds the student types associated with each availability as a computed column.
		response.addCalculatedField("tipoAlunoCalc", new AssociacaoTiposAlunoCalc(stageMessages));
				
		if (filterDispRequerimento != null) {
			response.addFilter(new Filter(TableRequerimentoDisp.FK().tableRequerimento().CODEREQUERIMENTO(), FilterType.EQUALS, filterDispRequerimento));
		}
		// "T" selects all profiles, so no filter is added for it.
		if (filterDispPerfil != null && !"T".equals(filterDispPerfil)) {
			response.addFilter(new Filter("perfil", FilterType.EQUALS, filterDispPerfil));
		}
		
		// Default order is request description descending, which the client may replace.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, TableRequerimentoDisp.FK().tableRequerimento().DESCREQUERIMENTO()));
		
		return response;
	}
	
	@OnAJAX("requerimentosDocs")
	public IJSONResponse getRequerimentosDocs() throws DataSetException {
		// Columns of the documents grid; the description comes from the joined request.
		String[] fields = {
				"idReqtoDocs",
				TableRequerimentoDocs.FK().tableRequerimento().CODEREQUERIMENTO(),
				TableRequerimentoDisp.FK().tableRequerimento().DESCREQUERIMENTO(),
				"descDocumento",
				"resumo",
				"obrigatorio",
				"ativo"
		};
	
		JSONResponseDataSetGrid<TableRequerimentoDocs> response = new JSONResponseDataSetGrid<TableRequerimentoDocs>(siges.getDocumentos().getTableRequerimentoDocsDataSet(), fields);
		
		response.setHandleRESTActions(true, true, true, true, null);
		
		// Inner join, so only documents that have a request are listed.
		response.addJoin(TableRequerimentoDocs.FK().tableRequerimento(), JoinType.NORMAL);
		
		response.addCalculatedField("obrigatorioCalc", new Decode("obrigatorio", "S," + stageMessages.get("simValue") + "," +
   					   													         "N," + stageMessages.get("naoValue")));
		response.addCalculatedField("ativoCalc", new Decode("ativo", "S," + stageMessages.get("simValue") + "," +
																	 "N," + stageMessages.get("naoValue")));
		
		if (filterDocsRequerimento != null) {
			response.addFilter(new Filter(TableRequerimentoDocs.FK().tableRequerimento().CODEREQUERIMENTO(), FilterType.EQUALS, filterDocsRequerimento));
		}
		
		response.addDefaultSort(new Sort(SortMode.DESCENDING, TableRequerimentoDisp.FK().tableRequerimento().DESCREQUERIMENTO()));
		
		return response;
	}
	
	@OnAJAX("requerimentosSit")
	public IJSONResponse getRequerimentosSit() {
		// Situation grid; yes or no flags are decoded and the email body is shortened for display.
		JSONResponseDataSetGrid<TableRequerimentoSit> response = new JSONResponseDataSetGrid<TableRequerimentoSit>(siges.getDocumentos().getTableRequerimentoSitDataSet());
		
		response.setHandleRESTActions(true, true, true, true, null);
					
		response.addCalculatedField("notificarAlunoCalc", new Decode("notificarAluno", "S," + stageMessages.get("simValue") + "," +
			   							  											  "N," + stageMessages.get("naoValue")));
		
		response.addCalculatedField("notificarFuncionarioCalc", new Decode("notificarFuncionario", "S," + stageMessages.get("simValue") + "," +
				  																				      "N," + stageMessages.get("naoValue")));
		
		// Shows the email body cut to 120 characters.
		response.addCalculatedField("corpoEmailCalc", new Truncate("corpoEmail", 120));
		
		response.addCalculatedField("permiteDelegarCalc", new Decode("permiteDelegar", "S," + stageMessages.get("simValue") + "," +
		   																						   "N," + stageMessages.get("naoValue")));
		
		// Any write action invalidates the documents flow cache, so later work does not use the
		// situations cached before the change.
		if (!RESTAction.GET.equals(context.getRequest().getRestAction())) {
			DocumentosFlow.invalidateCache();
		}
		
		return response;
	}
	
	@OnAJAX("selectedTiposRequerimentosDisp")
	public IJSONResponse getSelectedTiposFromRequerimentosDisp() throws DataSetException {
		String[] fields = {
				TableRequerimentoTipalu.FK().tableTipalu().CODETIPALU(),
				TableRequerimentoTipalu.FK().tableTipalu().DESCTIPALU()
		};
	
		JSONResponseDataSetGrid<TableRequerimentoTipalu> response = new JSONResponseDataSetGrid<TableRequerimentoTipalu>(siges.getDocumentos().getTableRequerimentoTipaluDataSet(), fields);
				
		// Without an availability in the session the grid is empty rather than listing every link.
		if (requerimentoDispID == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		}
		else {
			response.addFilter(new Filter(TableRequerimentoTipalu.FK().tableRequerimentoDisp().IDREQTODISP(), FilterType.EQUALS, requerimentoDispID));
		}
		
		return response;
	}
	
	protected void parametrizacao() throws DataSetException {
		// Reads configuration record 1; if it is missing, changing the fee value is allowed by
		// default ("S").
		ConfigDocumentos configDocumentos = ConfigDocumentos.getInstance(1L);
		
		if (configDocumentos != null) {
			this.parPermiteAlterarValorEmol = configDocumentos.getPermiteAlterarValorDoc();
		}
		else {
			this.parPermiteAlterarValorEmol = "S";
		}
	}
	
	@OnSubmit("documentUpload")
	public void submeterDoc() throws HibernateException, NumberFormatException, SIGESException, ParameterException, DocumentRepositoryException, IdentityManagerException,
			InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException {
		 // Handles the template upload form: ADD stores the file and records its id on the
		 // request, DEL removes the stored file and clears the id.
		 Query<TableRequerimento> query;
		 TableRequerimento requerimento;
		// The ADD path needs an uploaded entry; without one, only the DEL branch is tested.
		if (docEntry != null && action.equals(FileUpload.Action.ADD.toString())) {
			try {
				if (this.documentUploadFileName != null) {
					docEntry.setFileName(this.documentUploadFileName);
				} else {
					// Keeps only the last path segment: "C:\docs\modelo.pdf" becomes
					// "C:/docs/modelo.pdf" and then "modelo.pdf".
					String fileName = docEntry.getFileName().replace("\\", "/");
					String[] splitFileName = fileName.split("/");
					String finalName = splitFileName[splitFileName.length - 1];
					docEntry.setFileName(finalName);
				}
				// The mime type is lowercased before being matched against the entries of the
				// allowed list, so an upper-case extension such as "PDF" passes the same way as
				// "pdf". A rejected file only adds a warning message and is never stored.
				if (!Arrays.asList("pdf,doc,docx,xls,xlsx".split(",")).contains(docEntry.getMimeType().toLowerCase())) {
					context.addResultMessage("warn", stageMessages.get("uploadError"), stageMessages.get("avisoFicheiroPDF"), true);
				} else {
					// The request is looked up by businessId; if none matches, the file is not
					// stored.
					query = siges.getDocumentos().getTableRequerimentoDataSet().query();
					query.equals("codeRequerimento", businessId);
					requerimento = query.singleValue();
					if (requerimento != null) {
						// The stored name comes from the request code, so code 42 gives
						// "doc_reqto_42".
						docEntry.setName("doc_reqto_" + requerimento.getCodeRequerimento());
						docEntry.setDescription(requerimento.getDescRequerimento());
						
						// The repository's new document id becomes the request's template id and
						// the request is updated.
						Long documentId = repositoryManager.addDocument(docEntry, context,true).getId();
						requerimento.setIdTemplate(documentId);
						 siges.getDocumentos().getTableRequerimentoDataSet().update(requerimento);
					}
				}
			} catch (DocumentRepositoryException e) {
				// Repository failures are recorded as a validator error on docEntry instead of
				// being thrown.
				ParameterError pError = new ParameterError(e.getMessage(), ParameterErrorType.VALIDATOR);
				errors.addParameterError("docEntry", pError);
			}
		} else if (action.equals(FileUpload.Action.DEL.toString())) {
			// DEL removes the stored template document and saves the request with a null template
			// id.
			query = siges.getDocumentos().getTableRequerimentoDataSet().query();
			query.equals("codeRequerimento", businessId);
			requerimento = query.singleValue();
			if (requerimento != null) {
				repositoryManager.deleteDocument(requerimento.getIdTemplate());
				requerimento.setIdTemplate(null);
				requerimento = query.getDataSet().update(requerimento);
			}
		}
		// In every case parameter errors are cleared, the fee flag is reloaded and tab 0 is
		// selected for the view.
		this.parameterErrors.discardAllErrors();
		this.parametrizacao();
		setActiveTab(0);
	}
}
