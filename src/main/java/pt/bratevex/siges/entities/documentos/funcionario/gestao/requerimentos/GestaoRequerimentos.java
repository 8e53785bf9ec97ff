/*
 * Backs a staff-facing stage for searching and acting on requerimento records. Search filters
 * bound to the form "pesquisaRequerimentos" feed two consumers: the AJAX grid in getRequerimentos,
 * which builds a dataset query, and doImprimirListagemRequerimentos, which rebuilds the same
 * filters as raw SQL for a PDF report. State changes arrive as a REST PUT on the grid or as the
 * deferir/indeferir form submits. Each change goes either through the lazily cached DocumentosFlow
 * or, when the requerimento has a workflow instance id, through WorkflowManager, with the
 * observation, public flag and employee code passed as stage results. An observation document
 * uploaded through submitAdicionarDocObsForm waits in the user session until the next PUT for the
 * same request id takes it.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.siges.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.exception.InternalFrameworkException;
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
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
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
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.actions.WorkflowActionResult;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.AccaoRequerimentoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.DetalheGestaoRequerimentoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.InfoAlunoCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.InfoDocenteCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.InfoRequerenteCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.InstituicaoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.SituacaoAtualCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.TableGrausCurso;
import pt.bratevex.siges.model.data.cse.TableLectivo;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.model.rules.CSERules;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures;
import pt.bratevex.siges.sigesevents.publisher.SIGESEventPublisherImpl;
import pt.bratevex.siges.sigesevents.publisher.SigesEventsCategory;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.ReportExportFormat;

@StageDefinition(
    name = "Gestão de Requerimentos",
    service = "GestaoRequerimentosService"
)
@View(target = "documentosnet/bo/requerimentos/GestaoRequerimentos.jsp")
@Callback
public class GestaoRequerimentos extends AbstractGestao {

	//
	// acções possiveis
	public final static String DO_TOMAR_POSSE = "tomarPosse";
	

	/**
	 * Prefix of the session attribute key that holds a pending observation document. The full key
	 * is this prefix, a hyphen and the request id, so id 42 gives
	 * "REQUIRIMENTO_OBS_SESSION_ID-42". submitAdicionarDocObsForm writes the attribute, and the
	 * PUT branch of getRequerimentos reads it and then sets it to null.
	 */
	private static final String REQUIRIMENTO_OBS_SESSION_ID = "REQUIRIMENTO_OBS_SESSION_ID";

	/**
	 * Deferir pedido
	 */
	public static String DO_DEFERIR   = "deferir";
	
	/**
	 * Indeferir pedido
	 */
	public static String DO_INDEFERIR = "indeferir";
	
	/**
	 * invalidar pedido
	 */
	public static String DO_INVALIDAR = "invalidar";
	
	// 
	// operações que podem ser efectuadas sobre um requerimento
	public static String DO_PROCESSAR = "processar";

	/**
	 * Uploaded observation document. It is only read by submitAdicionarDocObsForm, which parks it
	 * in the session instead of storing it right away.
	 */
	@Parameter(linkToForm="paymentAnalyserForm")
	protected DocumentRepositoryEntry docObsEntry;
	
	/**
	 * Compared with h.cd_a_s_cur inside the student subquery, so it only has an effect when
	 * filtroPerfil is "A".
	 */
	@Parameter(linkToForm="pesquisaRequerimentos", preventSQLInjection=true)
	protected String filtroAnoCurricular;
	
	/**
	 * When not blank, it replaces the default latest-year condition (manu_cse.last_lectivo) in the
	 * student subquery. It only counts when filtroPerfil is "A".
	 */
	@Parameter(linkToForm="pesquisaRequerimentos", scope=ParameterScope.SESSION, preventSQLInjection=true)
	protected String filtroAnoLetivo;

	/**
	 * The joined comma-separated string is concatenated into SQL. It is therefore used only when
	 * it consists of digits separated by commas with optional spaces, and only for profile "A".
	 */
	@Parameter(linkToForm="pesquisaRequerimentos")
	protected StringArray filtroCiclo;

	/**
	 * Its meaning depends on filtroPerfil. With "A" it is matched against the student code, with
	 * "C" against the candidate code, and with "D" against the employee code. With any other
	 * profile no filter is added.
	 */
	@Parameter(linkToForm="pesquisaRequerimentos", scope=ParameterScope.SESSION, preventSQLInjection=true)
	protected String filtroCodePerfil;
	
	/**
	 * A non-empty value also forces the grid to profile "A", because courses are matched through
	 * the student behind the request's account.
	 */
	@Parameter(linkToForm="pesquisaRequerimentos")
	protected StringArray filtroCurso;
	
	/**
	 * Upper bound of the "E" date range. It is used only when filtroTipoData is "E" and
	 * filtroDataDe is also set.
	 */
	@Parameter(linkToForm="pesquisaRequerimentos", scope=ParameterScope.SESSION, constraints="date", preventSQLInjection=true)
	protected String filtroDataAte;
	
	/**
	 * Lower bound of the "E" date range. It is ignored unless filtroDataAte is also set.
	 */
	@Parameter(linkToForm="pesquisaRequerimentos", scope=ParameterScope.SESSION, constraints="date", preventSQLInjection=true)
	protected String filtroDataDe;

	/**
	 * Compared with trunc(h.dt_matric) in the student subquery after formatting with
	 * DateUtils.simpleDateToString. It only applies for profile "A".
	 */
	@Parameter(linkToForm ="pesquisaRequerimentos")
	protected Date filtroDataMatricula;
	
	/**
	 * Substring searched in the request type description. The PDF replaces spaces with %
	 * wildcards, while the grid only strips leading spaces.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos",  scope=ParameterScope.SESSION, preventSQLInjection=true)
	protected String  filtroDescRequerimento;

	/**
	 * "T" means any employee, optionally narrowed by filtroNomeFuncionario. "V" means unassigned,
	 * and "PT" means unassigned requests the current employee may take. Any other value, including
	 * the "P" default, restricts to requests assigned to the current employee.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos", scope=ParameterScope.SESSION, preventSQLInjection=true)
	@Rule(
		parameters = "filtroNomeFuncionario",
		ruleId = "dependent",
		value = "T"
	)
	protected String filtroFuncionarioTipo;

	@Parameter(linkToForm = "pesquisaRequerimentos",  scope=ParameterScope.SESSION, preventSQLInjection=true)
	protected String  filtroGrauCurso;
	
	/**
	 * Exact request id filter. Being a Long, it is concatenated into the PDF SQL without quoting.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos", scope=ParameterScope.SESSION)
	protected Long filtroIdRequerimento;
	
	/**
	 * Institution code filter. Only the grid applies it; the PDF query ignores it.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos")
	protected Long filtroInstituicao;
	
	/**
	 * Employee name pattern. It is honoured only when filtroFuncionarioTipo is "T", and spaces
	 * become % wildcards.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos", preventSQLInjection=true)
	protected String filtroNomeFuncionario;
	
	/**
	 * Profile code. "T" means all, and "A", "C", "D" and "F" match the perfil column. "A" also
	 * enables the student subquery filters listed in its rule.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos",  scope=ParameterScope.SESSION, preventSQLInjection=true)
	@Rule(
		parameters = "filtroAnoLetivo,filtroAnoCurricular,filtroDataMatricula,filtroGrauCurso,filtroCurso,filtroCiclo",
		ruleId = "dependent",
		value = "A"
	)
	protected String  filtroPerfil;
	
	/**
	 * Applicant name pattern, where spaces become %. For example "ana silva" becomes like
	 * "%ana%silva%" in the PDF.
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos",  scope=ParameterScope.SESSION, preventSQLInjection=true)
	protected String filtroRequerente;
	
	/**
	 * Situation code. It is applied only when filtroTipoSituacao is "S".
	 */
	@Parameter(linkToForm = "pesquisaRequerimentos", scope=ParameterScope.SESSION)
	protected Long filtroSituacao;

	/**
	 * Date filter mode. "T" means all, "H" today, "S" the last seven days, "M" since the first of
	 * the current month, and "E" the filtroDataDe..filtroDataAte range.
	 */
	@Parameter(
		linkToForm = "pesquisaRequerimentos", 
		scope=ParameterScope.SESSION, 
		preventSQLInjection=true
	)
	@Rule(
		parameters = "filtroDataDe,filtroDataAte",
		ruleId = "dependent",
		value = "E"
	)
	protected String filtroTipoData;

	/**
	 * "T" shows every situation. "S" restricts to filtroSituacao when that is set.
	 */
	@Parameter(
		linkToForm = "pesquisaRequerimentos", 
		scope=ParameterScope.SESSION, 
		preventSQLInjection=true
	)
	@Rule(
		parameters = "filtroSituacao",
		ruleId = "dependent",
		value = "S"
	)
	protected String filtroTipoSituacao;

	/**
	 * Target request of the deferir form. It must be non-null, because
	 * getDocsObrigatoriosPendentes calls toString on it.
	 */
	@Parameter(linkToForm="deferirForm")
	protected Long idRequerimentoDeferir;
	
	/**
	 * Target request of the indeferir form. It is passed to Requerimento.getInstance before
	 * anything else.
	 */
	@Parameter(linkToForm="indeferirForm")
	protected Long idRequerimentoIndeferir;
	
	@Parameter(linkToForm="deferirForm")
	protected String observacaoDeferir;

	@Parameter(linkToForm="indeferirForm")
	protected String observacaoIndeferir;

	/**
	 * Form value "on" becomes "S" and anything else, including null, becomes "N" before it reaches
	 * the flow or workflow.
	 */
	@Parameter(
		linkToForm = "deferirForm", 
		preventSQLInjection = true
	)
	protected String publicoDeferir;

	@Parameter(
		linkToForm = "indeferirForm", 
		preventSQLInjection = true
	)
	protected String publicoIndeferir;

	/**
	 * Document attached to an indeferimento. It is stored only when no upload error was recorded
	 * for "docEntry".
	 */
	@Parameter(linkToForm="indeferirForm")
	DocumentRepositoryEntry docEntry;

	/**
	 * Document attached to a deferimento. It is stored only when no upload error was recorded for
	 * "docEntryDeferir".
	 */
	@Parameter(linkToForm="deferirForm")
	DocumentRepositoryEntry docEntryDeferir;

	/**
	 * Upload errors are looked up here per parameter name and cleared after the first one is shown
	 * as a warning.
	 */
	@InjectParameterErrors
	ParameterErrors parameterErrors;
	
	/**
	 * Repository handed to the carregarDocumento calls of the submits. alterarRequerimento instead
	 * fetches its own manager from DIFIoCRegistry.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;
	
	/**
	 * Stage-specific texts used for the cycle labels and the mandatory-documents error. Other
	 * labels come from the inherited messages map.
	 */
	@InjectMessages
	Map<String, String> stageMessages;
	
	/**
	 * Cached DocumentosFlow. It is created on first use by getDocumentosFlow and reused for the
	 * rest of this stage instance.
	 */
	private DocumentosFlow documentosFlow;

	
	/**
	 * Applies a grid action to one request. processar, invalidar and tomarPosse are dispatched,
	 * and any other operation string yields null. The optional observation document is turned into
	 * a repository id first, so each branch can attach it.
	 */
	private FlowActionResult<Boolean> alterarRequerimento(
			Long idRequerimento, 
			String operacao, 
			String observacao, 
			String publico, 
			String codeFuncionario,
			DocumentRepositoryEntry docObs) throws TooManyContextParamsException, MissingContextException, FlowException, DataSetException, DocumentRepositoryException, WorkflowException {
		// Stays null when operacao matches none of the three branches below.
		FlowActionResult<Boolean> actionResult = null;
		Long docObsId = null;
		// The document is added to the repository before the operation runs. Its id is then passed
		// on, so the document is stored even when processing later fails.
		if (docObs != null) {
			IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			docObsId = documentRepositoryManager.addDocument(docObs, context).getId();
		}
		if (DO_PROCESSAR.equals(operacao)) {
			// Processing is refused while a mandatory document is missing. The FAILED result
			// carries no exception, so the PUT handler shows msgErroDocsObrigatorios.
			if (getDocsObrigatoriosPendentes(idRequerimento)) {
				actionResult = new FlowActionResult<Boolean>(FlowActionResults.FAILED);
			} else
				actionResult = getDocumentosFlow().processarRequerimento(idRequerimento, observacao, docObsId, publico, codeFuncionario);
		} else if (DO_INVALIDAR.equals(operacao)) {
			
			// Requests without a workflow instance go through DocumentosFlow. Those with one run
			// the workflow action "invalidar" instead.
			Requerimento requerimento = Requerimento.getInstance(idRequerimento);
			
			if(requerimento.getIdWorkflowInstance() == null)
				actionResult = getDocumentosFlow().invalidarRequerimento(idRequerimento, observacao, docObsId, publico, codeFuncionario);
			else
			{
				try {
					// The workflow action reads its inputs from stage results, so these must be
					// set before executeAction. Unlike the submits, docObsId is included here.
					context.addStageResult("observacao", observacao);
					context.addStageResult("publico", publico);
					context.addStageResult("codeFuncionario", codeFuncionario);
					context.addStageResult("docObsId", docObsId);
					
					// A false isSuccess becomes FAILED without an exception, which the caller
					// reports with the generic mandatory-documents message.
					WorkflowActionResult sucesso = WorkflowManager.getInstance().getWorkflowInstance(requerimento.getIdWorkflowInstance()).executeAction(context, "invalidar", observacao, observacao);
					actionResult = new FlowActionResult<Boolean>(sucesso.isSuccess() ? FlowActionResults.SUCCESS : FlowActionResults.FAILED);
				}
				catch(Throwable e)
				{
					// Any Throwable from the workflow is turned into a FAILED result wrapping a
					// WorkflowException. The caller then shows that exception's message instead of
					// failing the request.
					actionResult = new FlowActionResult<Boolean>(FlowActionResults.FAILED, null, new WorkflowException(e));
				}
			}
			
		} else if (DO_TOMAR_POSSE.equals(operacao)) {
			// The employee is taken from the session user's cd_funcionario attribute, the same
			// source the PUT handler uses for codeFuncionario.
			String codFuncionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
			actionResult = getDocumentosFlow().tomarPosseRequerimento(idRequerimento, codFuncionario, observacao, docObsId, publico);
		}
		return actionResult;
	}
	
	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal; for example O'Neil
	 * becomes O''Neil. The value must be non-null, and every caller checks that first.
	 */
	private static String escapeSQLString(String value) {
		// String.replace swaps every occurrence, so "a''b" becomes "a''''b".
		return value.replace("'", "''");
	}

	/**
	 * Builds a PDF listing of the requests matching the current filters by concatenating SQL. The
	 * SQL goes to the report template as parameter "query". It returns null after printing the
	 * stack trace and rolling back when anything throws.
	 */
	@OnDocument("imprimirListagemRequerimentos")
	protected IDocumentResponse doImprimirListagemRequerimentos() {
		DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("imprimirListagemRequerimentos", ReportExportFormat.PDF);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Session session = null;
		try {
			// The SIGES instance is fetched by passing null to getSIGESInstance. Its Hibernate
			// session supplies the JDBC connection for the report.
			ISIGESInstance sigesInstance = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getSIGESInstance(null);

			Map<String, Object> props = new HashMap<String, Object>();

			StringBuffer sql = new StringBuffer();

			// The inline view v flattens the request with its account, type, person, situation and
			// institution, so the filters below can use plain column names. Outer joins keep
			// requests that have no account, institution or candidate.
			sql.append("select *\n");
			sql.append("from ");
			sql.append(" (select req.id_requerimento,\n");  
			sql.append("              req.cd_requerimento, tbreq.ds_requerimento,\n");
			sql.append("              req.cd_situacao, tbsit.ds_situacao,\n");
			sql.append("              req.perfil, req.cd_perfil, i.nome,\n");
			sql.append("              to_char(req.dt_requerimento, 'dd/mm/yyyy') dt_requerimento,\n");
			sql.append("              cc.nr_conta,\n");
			sql.append("              cc.cd_curso, cc.cd_aluno,\n");
			sql.append("              req.cd_docente, req.cd_funcionario, cand.cd_candidato\n");
			sql.append("       from   requerimento req\n");
			sql.append("       left outer join contascorrentes cc\n");
			sql.append("               on req.nr_conta = cc.nr_conta\n");
			sql.append("       inner join tbrequerimento tbreq\n");
			sql.append("               on req.cd_requerimento = tbreq.cd_requerimento\n");
			sql.append("       inner join individuo i\n");
			sql.append("               on req.id_individuo = i.id_individuo\n");
			sql.append("       inner join tbrequerimento_sit tbsit\n");
			sql.append("               on req.cd_situacao = tbsit.cd_situacao\n");
			sql.append("       left outer join tbinstituic tbinst\n");
			sql.append("               on tbreq.cd_instituicao = tbinst.cd_instituic\n");
			sql.append("       left outer join candidatos cand\n");
			// Candidates are joined only for perfil 'C', so cd_candidato is null for every other
			// profile.
			sql.append("               on req.perfil = 'C' and req.cd_perfil = cand.id_candidato) v\n");
			// "1 = 1" lets every optional filter below start with "and" regardless of which ones
			// are present.
			sql.append("where  1 = 1\n");    			
			
			if (this.filtroDescRequerimento != null) {
				// Spaces become % before quoting. For example, "pedido certidao" becomes
				// upper('%pedido%certidao%').
				sql.append("and upper(ds_requerimento) like upper('%"+escapeSQLString(this.filtroDescRequerimento.replaceAll(" ", "%"))+"%')\n");
			}

			if (this.filtroIdRequerimento != null) {
				sql.append("and id_requerimento = "+this.filtroIdRequerimento+"\n");
			}

			// filtro por tipo de situacao
			if (this.filtroTipoSituacao != null && !"T".equals(this.filtroTipoSituacao) && "S".equals(this.filtroTipoSituacao) && this.filtroSituacao != null) {
				sql.append("and cd_situacao = "+this.filtroSituacao+"\n");
			}

			if (this.filtroTipoData != null && !"T".equals(this.filtroTipoData)) 
			{
				if ("E".equals(this.filtroTipoData)) 
				{
					if (this.filtroDataDe != null && this.filtroDataAte != null) 
					{
						// Parsing and reformatting puts both bounds in DateUtils' simple format
						// before they are embedded with the 'dd/mm/yyyy' mask.
						String datade = DateUtils.simpleDateToString(DateUtils.stringToSimpleDate(this.filtroDataDe));
						String dataate = DateUtils.simpleDateToString(DateUtils.stringToSimpleDate(this.filtroDataAte));
						
						// dt_requerimento is already a dd/mm/yyyy string in the view, so it is
						// converted back to a date for comparison.
						sql.append("and to_date(dt_requerimento, 'dd/mm/yyyy')\n");
						sql.append("    between to_date('"+datade+"', 'dd/mm/yyyy')\n");
						sql.append("        and to_date('"+dataate+"', 'dd/mm/yyyy')\n");

					}
				}
				else if ("H".equals(this.filtroTipoData)) 
				{
					// "Hoje" compares with sysdate through the same 'dd/mm/yyyy' mask, so only the
					// current day matches.
					sql.append("and to_date(dt_requerimento, 'dd/mm/yyyy') = to_date(sysdate, 'dd/mm/yyyy')\n");
				}
				else if ("S".equals(this.filtroTipoData)) 
				{
					// For a run on the 15th, the calendar moves to the 8th, giving the range from
					// the 8th to sysdate.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, -7);
					String datade = DateUtils.simpleDateToString(calendar.getTime());
					
					sql.append("and to_date(dt_requerimento, 'dd/mm/yyyy')\n");
					sql.append("    between to_date('"+datade+"', 'dd/mm/yyyy')\n");
					sql.append("       and  to_date(sysdate, 'dd/mm/yyyy')\n");
				}
				else if ("M".equals(this.filtroTipoData)) 
				{
					// Setting DAY_OF_MONTH to 1 keeps the month and year. A run on 20 March
					// therefore starts the range at 1 March.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					String datade = DateUtils.simpleDateToString(calendar.getTime());
					sql.append("and to_date(dt_requerimento, 'dd/mm/yyyy')\n");
					sql.append("    between to_date('"+datade+"', 'dd/mm/yyyy')\n");
					sql.append("        and to_date(sysdate, 'dd/mm/yyyy')\n");
				}
			}

			// requerente
			if (this.filtroRequerente != null) {
				sql.append("and upper(nome) like upper('%"+escapeSQLString(this.filtroRequerente.replaceAll(" ", "%"))+"%')\n");
			}
			
			// perfil
			if (this.filtroPerfil != null && !"T".equals(this.filtroPerfil)) {
				// "T" adds no profile condition. Other codes compare the view's perfil column
				// after quote doubling.
				sql.append("and perfil = '"+escapeSQLString(this.filtroPerfil)+"'\n");
			}

			// The code is matched against the column that belongs to the chosen profile. Profiles
			// "T" and "F" leave it unused.
			if (this.filtroCodePerfil != null) {
				if ("A".equals(this.filtroPerfil))
					sql.append("and cd_aluno = '"+escapeSQLString(this.filtroCodePerfil)+"'\n");
				else if ("C".equals(this.filtroPerfil))
					sql.append("and cd_candidato = '"+escapeSQLString(this.filtroCodePerfil)+"'\n");
				else if ("D".equals(this.filtroPerfil))
					sql.append("and cd_docente = '"+escapeSQLString(this.filtroCodePerfil)+"'\n");
			}

			// The default branch covers "P", null and any unknown value, and limits the listing to
			// requests assigned to the logged-in employee.
			if (!("T".equals(this.filtroFuncionarioTipo) || "V".equals(this.filtroFuncionarioTipo) || "PT".equals(this.filtroFuncionarioTipo))) {
				sql.append("and cd_funcionario = "+context.getSession().getUser().getAttribute("cd_funcionario").toString()+"\n");
			} else {

				if ("V".equals(this.filtroFuncionarioTipo)) {
					// "V" lists requests that no employee holds.
					sql.append("and cd_funcionario is null\n");
				} else if ("T".equals(this.filtroFuncionarioTipo) && this.filtroNomeFuncionario != null) {
					// Employee names are matched case-sensitively through a subquery on
					// funcionarios and individuo, unlike the upper() matching used for other
					// names.
					sql.append("and cd_funcionario in (select f.cd_funcionario from funcionarios f join individuo individuo_funcionario on f.id_individuo = individuo_funcionario.id_individuo where individuo_funcionario.nome like '%"+escapeSQLString(this.filtroNomeFuncionario.replaceAll(" ", "%"))+"%')\n");
				} else if ("PT".equals(this.filtroFuncionarioTipo)) {
					// "PT" keeps unassigned requests whose type either lists the current employee
					// in tbrequerimento_func or lists nobody there. It is then narrowed to the
					// active situations reported by the documents rules.
					String codeFuncionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
					sql.append("and ((cd_funcionario is null and\n");
					sql.append("      (select count(*)\n");
					sql.append("       from   tbrequerimento_func t\n");
					sql.append("       where  t.cd_funcionario  = "+codeFuncionario+"\n");
					sql.append("       and    t.cd_requerimento = v.cd_requerimento) > 0) or\n");
					sql.append("     (cd_funcionario is null and\n");
					sql.append("      (select count(*)\n");
					sql.append("       from   tbrequerimento_func t\n");
					sql.append("       where  t.cd_requerimento = v.cd_requerimento) = 0))");
					// The active situation codes come from DocumentosFlow rules and are joined
					// with commas into an IN list.
					sql.append("and cd_situacao in ("+CollectionUtils.listToCommaSeparatedString(getDocumentosFlow().getDocumentosRules().getSituacaoesActivasDocumentos().getResult())+")\n");
				}
			}
			// The PDF lists oldest first, the reverse of the grid's default sort.
			sql.append("order by to_date(dt_requerimento, 'dd/mm/yyyy') asc, id_requerimento asc\n");

			// The finished SQL is passed to the report template under the key "query".
			props.put("query", sql.toString());
			
			documentResponse.getReport().setTemplatePath(DocumentosConfiguration.getInstance().getComprovativoListaRequisicoesPDFTemplatePath());
			documentResponse.getReport().setParameters(props);
			
			// A transaction is opened around compile, fill and generate, so the report reads
			// through the session's connection inside it.
			session = sigesInstance.getSession();
			session.beginTransaction();	
			
			documentResponse.getReport().compileReport();
			// The report is both filled and generated from the session's JDBC connection. The PDF
			// bytes go to outputStream, which is otherwise not used here.
			documentResponse.getReport().fillReportFromConnection(sigesInstance.getSession().connection());
			documentResponse.getReport().generateReport(sigesInstance.getSession().connection(), outputStream);				
			
			// A commit happens only when every step succeeded. The response object is returned
			// with its report already generated.
			session.getTransaction().commit();
			return documentResponse;
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback needs a session; failures before getSession leave nothing to roll back.
			if (session != null)   session.getTransaction().rollback();
		}
		return null;
	}

	/**
	 * Gives null filter modes their defaults. Situation, date and profile default to "T". The
	 * employee mode becomes "T" for document certifiers and "P" otherwise, which confines other
	 * staff to requests assigned to them.
	 */
	@Execute
	public void execute() throws DataSetException, IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException {
		if (this.filtroTipoSituacao == null)
			this.filtroTipoSituacao = "T";
		if (this.filtroTipoData == null)
			this.filtroTipoData = "T";
		if (this.filtroPerfil == null)
			this.filtroPerfil = "T";
		if (this.filtroFuncionarioTipo == null) {
			
			if (getIsCertificadorDocumentos()) {
				this.filtroFuncionarioTipo = "T";
			} else {
				this.filtroFuncionarioTipo = "P";
			}
		}
	}
	
	/**
	 * Fixed cycle options "0" to "3" in insertion order, labelled from stage messages. Their
	 * numeric keys match the digits-only check applied to filtroCiclo in the grid.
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
	 * Lists public courses (cd_publico = 'S'), optionally limited to one grade. Each is keyed by
	 * course code and labelled "name (code)". The map is ordered by the plain course name.
	 */
	@OnAJAX("cursos")
	public IJSONResponse getCursos() throws DataSetException, MissingContextException, RuleGroupException {

		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();
		Map<String, Object> params = context.getRequest().getParameters();
		String filtroGrau = "";
		
		// The grade is read from the raw request parameter "filtrograucurso", not from the
		// filtroGrauCurso field.
		if (params.containsKey("filtrograucurso")) {
		
			// The literal "null" covers String.valueOf on a null parameter value. For example, "3"
			// yields "and (c.cd_grau1 = 3 or c.cd_grau2 = 3)", while "3a" adds no grade condition.
			String grau = String.valueOf(params.get("filtrograucurso"));
			// o grau é concatenado no SQL, pelo que só são aceites valores numéricos
			if (StringUtils.isNotBlank(grau)  && !"null".equals(grau) && grau.matches("\\d+"))
				filtroGrau = "and (c.cd_grau1 = "+grau+" or c.cd_grau2 = "+grau+")";
		}

		StringBuffer sql = new StringBuffer();
		
		sql.append("select *\n");
		sql.append("from  (select distinct c.cd_curso, c.nm_curso ds_curso,\n");
		sql.append("              c.nm_curso ||' ('|| c.cd_curso ||')' nm_curso\n");
		sql.append("       from   cursos c\n");
		sql.append("       where  c.cd_publico = 'S'\n");
		sql.append("      "+filtroGrau+"\n");
		sql.append("      )\n");
		sql.append("order by ds_curso asc\n");
		
		// The query runs with the Oracle dialect, and the || concatenation above relies on that.
		SQLDataSet ds = new SQLDataSet(siges.getSession(), sql.toString(), SQLDialect.ORACLE);
		
		for (GenericBeanAttributes obj : ds.query().asList()) 
			map.put(obj.getAttributeAsString("CD_CURSO")+"", obj.getAttributeAsString("NM_CURSO"));

		result.setRecords(map);
		return result;
	}
	
	/**
	 * Returns true when at least one mandatory (OBRIGATORIO = "S") document row of the request
	 * still has a null idDocumento. A request with no such rows gives false.
	 */
	protected boolean getDocsObrigatoriosPendentes(Long idRequerimento) throws DataSetException {
		
		Query<RequerimentoDocs> query = siges.getDocumentos().getRequerimentoDocsDataSet().query();
		
		query.addFilter(new Filter(RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
		query.addFilter(new Filter("idDocumento", FilterType.IS_NULL));
		query.addFilter(new Filter(RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(), FilterType.EQUALS, "S"));
		
		// Only the count matters, so two missing documents give the same result as one.
		return query.count() != 0;
	}

	/**
	 * Creates the flow on first call with this stage's context and "cd_funcionario" as the
	 * employee attribute, then returns the same instance.
	 */
	@Override
	protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
		if (this.documentosFlow == null)
			this.documentosFlow = DocumentosFlow.getInstance(siges, this.context, "cd_funcionario");
		return this.documentosFlow;
	}
	
	/**
	 * Grade combo restricted to the CSE rules' grade query and to active grades. It is labelled by
	 * descGrau and ordered by codeGrau.
	 */
	@OnAJAX("graus")
	public IJSONResponse getGrausCurso() throws MissingContextException, RuleGroupException {
		JSONResponseDataSetComboBox<TableGrausCurso> response = new JSONResponseDataSetComboBox<TableGrausCurso>(siges.getCSE().getTableGrausCursoDataSet(), "descGrau", true);
		response.setQuery(CSERules.getInstance(siges).getGrausCurso().getResult());
		response.addFilter(new Filter("codeActivo", FilterType.EQUALS, "S"));
		response.setOrderByField("codeGrau");
		
		return response;
	}
	
	/**
	 * Academic-year combo tied to filtroAnoLetivo, newest code first. Each label comes from the
	 * stored procedure describing that year.
	 */
	@OnAJAX("opcoesAnosLetivos")
	public IJSONResponse getOpcoesAnosLetivos() throws Exception {
		JSONResponseComboBox response = new JSONResponseComboBox("filtroAnoLetivo", context);
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		
		Query<TableLectivo> query = siges.getCSE().getTableLectivoDataSet().query();
		query.sortBy("codeLectivo", SortMode.DESCENDING);
		for (TableLectivo lectivo : query.asList()) {
			result.put(lectivo.getCodeLectivo(), SIGESStoredProcedures.getAnoLectivoDescription(lectivo.getCodeLectivo()));
		}
		
		response.setRecords(result);
		return response;
	}

	/**
	 * Profile options. These codes are the values filtroPerfil is compared against in both the
	 * grid and the PDF.
	 */
	public List<Option<String>> getOpcoesFiltroPerfil() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("A", messages.get("perfilAluno")));
		result.add(new Option<String>("C", messages.get("perfilCandidato")));
		result.add(new Option<String>("D", messages.get("perfilDocente")));
		result.add(new Option<String>("F", messages.get("perfilFuncionario")));
		
		return result;
	}
	
	/**
	 * Situation options built from every TableRequerimentoSit row, valued by codeSituacao and
	 * labelled by descSituacao.
	 */
	public List<Option<String>> getOpcoesFiltroSituacoes() throws DataSetException {
		Query<TableRequerimentoSit> query = siges.getDocumentos().getTableRequerimentoSitDataSet().query();
		return Option.listToOptions(query.asList(), "codeSituacao", "descSituacao");
	}

	/**
	 * Date-mode options. Each code here has a matching branch in both query builders.
	 */
	public List<Option<String>> getOpcoesFiltroTipoData() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("H", messages.get("hoje")));
		result.add(new Option<String>("S", messages.get("semana")));
		result.add(new Option<String>("M", messages.get("mes")));
		result.add(new Option<String>("E", messages.get("entreDatas")));
		
		return result;
	}
	
	/**
	 * Only "T" and "S" exist, and only "S" enables filtroSituacao.
	 */
	public List<Option<String>> getOpcoesFiltroTipoSituacao() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("S", messages.get("sitEspecifica")));
		
		return result;
	}
	
	/**
	 * Builds the request grid from the filters and serves its REST calls. A PUT also applies an
	 * action to one request and answers with the refreshed record. Most applied filters also add a
	 * line to the Excel export header.
	 */
	@OnAJAX("requerimentos")
	public IJSONResponse getRequerimentos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, SIGESException, TooManyContextParamsException, MissingContextException, FlowException, DataSetException, ParseException, RuleGroupException, ConfigurationException, DocumentRepositoryException, WorkflowException {

		// The grid's base columns. Paths built with FK() resolve through the joins added below.
		String[] fields = { 
				"idRequerimento", 
				Requerimento.FK().individuo().NOME(), 
				"dateRequerimento", 
				Requerimento.FK().tableRequerimento().CODEREQUERIMENTO(), 
				Requerimento.FK().tableRequerimento().DESCREQUERIMENTO(), 
				Requerimento.FK().tableRequerimentoSit().CODESITUACAO(), 
				Requerimento.FK().tableRequerimentoSit().DESCSITUACAO(),
				"motivo",
				"suspActInsc",
				"suspActInscData",
				"suspActInscUser",
				
				"codePerfil",
				Requerimento.FK().funcionarios().CODEFUNCIONARIO(),
				"perfil",
				Requerimento.FK().funcionarios().individuo().NOME()
		};
		
		// The response wraps the requerimento dataset with these fields. Filters and joins added
		// later shape its query.
		JSONResponseDataSetGrid<Requerimento> response = new JSONResponseDataSetGrid<Requerimento>(siges.getDocumentos().getRequerimentoDataSet(), fields);
		
		response.setHandleRESTActions(true, true, true, true, null);
		
		// Type, situation and person are inner-joined because every listed request needs them.
		// Account and employee are outer-joined so requests without them still show.
		response.addJoin(Requerimento.FK().tableRequerimento(), JoinType.NORMAL);
		response.addJoin(Requerimento.FK().tableRequerimentoSit(), JoinType.NORMAL);
		response.addJoin(Requerimento.FK().individuo(), JoinType.NORMAL);
		response.addJoin(Requerimento.FK().contascorrentes(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Requerimento.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Requerimento.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
		
		InfoAlunoCalcField infoAlunoCalcField = new InfoAlunoCalcField(context.getSession(), siges);
		InfoDocenteCalcField infoDocenteCalcField = new InfoDocenteCalcField(context.getSession(), siges);
		
		// Calculated fields flagged true receive extra constructor state such as the session or
		// messages. infoRequerenteCalcField is one shared instance registered under two names.
		response.addCalculatedField("selecaoAtualCalc", new SituacaoAtualCalcField());
		response.addCalculatedField("infoAlunoCalc", infoAlunoCalcField, true);
		response.addCalculatedField("infoDocenteCalc", infoDocenteCalcField, true);

		response.addFields(Requerimento.FK().funcionarios().path(), Funcionarios.Fields.values());
		response.addFields(Requerimento.FK().funcionarios().individuo().path(), Individuo.Fields.values());
		
		InfoRequerenteCalcField infoRequerenteCalcField = new InfoRequerenteCalcField(context.getSession(), siges);
		response.addCalculatedField("codeRequerenteCalc", infoRequerenteCalcField);
		response.addCalculatedField("infoRequerenteCalc", infoRequerenteCalcField);
		
		response.addCalculatedField("consultaCalc", new DetalheGestaoRequerimentoCalcField(this.messages),true);
		
		// Decode pairs each perfil code with its label, for example "A,<perfilAluno text>,C,...",
		// so the grid shows text instead of the code.
		response.addCalculatedField("perfilCalc", new Decode("perfil", "A," + messages.get("perfilAluno") + ",C," + messages.get("perfilCandidato") + ",D," + messages.get("perfilDocente") + ",F," + messages.get("perfilFuncionario")));
		
		
		
		// The action column gets the cached flow and the employee code from the user's
		// preferences, so the actions it offers depend on the current employee.
		response.addCalculatedField("accaoCalc", new AccaoRequerimentoCalcField(this.messages, getDocumentosFlow(), NetpaUserPreferences.getUserPreferences(this.context).getCodeFuncionario(),siges), true);


		
		// Newest requests first, with equal dates ordered by higher id first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateRequerimento"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "idRequerimento"));

		ArrayList<String> fieldsToExclude = new ArrayList<String>();
		
		// These raw columns are left out of exports, where the calculated columns take their
		// place.
		fieldsToExclude.add("individuo.nome");
		fieldsToExclude.add("codePerfil");
	
		response.setFieldsToExcludeFromExport(fieldsToExclude);
		response.addNewExcelHeaderEmptyLine();
		
		// The institution column needs the request type's institution, hence the outer join.
		// Requests whose type has none are kept.
		response.addCalculatedField("instituicaoCalcField", new InstituicaoCalc(siges));
		response.addJoin(Requerimento.FK().tableRequerimento().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		
		// The correlated subqueries use this_, the outer query's request row, and treat cd_perfil
		// as a student id. For other profiles they return null.
		StringBuffer sqlCDCurr = new StringBuffer();
		sqlCDCurr.append("(select h.cd_a_s_cur\n");
		sqlCDCurr.append(" from   histalun h, alunos a\n");
		sqlCDCurr.append(" where  h.cd_lectivo = manu_cse.last_lectivo(h.cd_curso, h.cd_aluno)\n");
		sqlCDCurr.append(" and    h.cd_curso   = a.cd_curso\n");
		sqlCDCurr.append(" and    h.cd_aluno   = a.cd_aluno\n");
		sqlCDCurr.append(" and    a.id_aluno = this_.cd_perfil)\n");
		
		response.addSQLExpressionField("codeASCur", sqlCDCurr.toString(), StandardBasicTypes.STRING);
		
		StringBuffer sqlDTMatric = new StringBuffer();
		sqlDTMatric.append("(select to_char(h.dt_matric,'dd/mm/yyyy')\n");
		sqlDTMatric.append(" from   histalun h, alunos a\n");
		sqlDTMatric.append(" where  h.cd_lectivo = manu_cse.last_lectivo(h.cd_curso, h.cd_aluno)\n");
		sqlDTMatric.append(" and    h.cd_curso   = a.cd_curso\n");
		sqlDTMatric.append(" and    h.cd_aluno   = a.cd_aluno\n");
		sqlDTMatric.append(" and    a.id_aluno   = this_.cd_perfil)\n");
		
		response.addSQLExpressionField("dateMatric", sqlDTMatric.toString(), StandardBasicTypes.STRING);
		
		StringBuffer sqlCurso = new StringBuffer();
		sqlCurso.append("(select '('|| c.cd_curso ||') '|| c.nm_curso\n");
		sqlCurso.append(" from   cursos c, alunos a\n");
		sqlCurso.append(" where  a.cd_curso = c.cd_curso\n");
		sqlCurso.append(" and    a.id_aluno = this_.cd_perfil)\n");
		
		response.addSQLExpressionField("codeCurso", sqlCurso.toString(), StandardBasicTypes.STRING);

		// Institution comes from the request type when set, otherwise it is derived by profile:
		// the student's course for "A" and the employee record for "D". Other profiles give null
		// and never match.
		if (this.filtroInstituicao != null) {
			StringBuffer sqlInstituicao = new StringBuffer();
			
			sqlInstituicao.append("nvl({alias}.cd_instituicao, decode(this_.perfil,\n");
			sqlInstituicao.append("    'A', (select i.cd_instituic\n");
			sqlInstituicao.append("          from   alunos a, cursos c, tbinstituic i\n");
			sqlInstituicao.append("          where  a.cd_curso     = c.cd_curso\n");
			sqlInstituicao.append("          and    c.cd_instituic = i.cd_instituic(+)\n");
			sqlInstituicao.append("          and    a.id_aluno     = this_.cd_perfil),\n");
			sqlInstituicao.append("    'D', (select i.cd_instituic\n");
			sqlInstituicao.append("          from   funcionarios f, tbinstituic i\n");
			sqlInstituicao.append("          where  f.cd_instituicao = i.cd_instituic(+)\n");
			sqlInstituicao.append("          and    f.id_funcionario = this_.cd_perfil))) = "+this.filtroInstituicao+"\n");
			
			// {alias} is resolved to the request-type join, so cd_instituicao is read from
			// tbrequerimento.
			response.addFilter(new Filter(FilterType.SQL, sqlInstituicao.toString(), Requerimento.FK().tableRequerimento()));
		}

		// Preferencia por instituicao
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			
			String instituicoes = null;
			
			instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
			if (instituicoes == null) {
				response.addFilter(new Filter(Requerimento.FK().tableRequerimento().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, "-1"));
			} else {
				response.addFilterSet(ConditionOperator.OR)
				.isNull(Requerimento.FK().tableRequerimento().tableInstituic().CODEINSTITUIC())
				.in(Requerimento.FK().tableRequerimento().tableInstituic().CODEINSTITUIC(), instituicoes);
			}
		}


		// filtro por designacao de requerimento
		if (this.filtroDescRequerimento != null) {
			response.addExcelHeader(messages.get("filtroDescRequerimento")+": ", this.filtroDescRequerimento);
			// Only leading spaces are removed here, while the PDF turns every space into %.
			response.addFilter(new Filter(Requerimento.FK().tableRequerimento().DESCREQUERIMENTO(), FilterType.LIKE, StringUtils.stripStart(filtroDescRequerimento, " ")));
		}

		// The student subquery is added only when a year, curricular year or enrolment date was
		// given. The default latest-year clause alone never becomes a filter.
		if (StringUtils.isNotBlank(this.filtroPerfil) && this.filtroPerfil.equals("A")) {
			
			Boolean addFilter = false;
			StringBuffer sqlFilter = new StringBuffer();

			sqlFilter.append("this_.cd_perfil in (select a.id_aluno\n");
			sqlFilter.append("                    from   histalun h, alunos a\n");
			sqlFilter.append("                    where  h.cd_curso = a.cd_curso\n");
			sqlFilter.append("                    and    h.cd_aluno = a.cd_aluno\n");
			sqlFilter.append("                    and    a.id_aluno = this_.cd_perfil\n");
			
			if (StringUtils.isNotBlank(this.filtroAnoLetivo)) {
				// For example, year "201920" adds h.cd_lectivo = '201920', and the latest-year
				// default is then skipped.
				sqlFilter.append("                  and    h.cd_lectivo = '"+escapeSQLString(this.filtroAnoLetivo)+"'\n");
				addFilter = true;
			} else {
				//
				// por omissao devem ser consideradas sempre as ultimas inscricoes do aluno
				sqlFilter.append("                  and    h.cd_lectivo = manu_cse.last_lectivo(h.cd_curso, h.cd_aluno)\n");
			}
			
			if (this.filtroAnoCurricular != null) {
				// With only curricular year "2", the subquery combines the latest-year clause with
				// h.cd_a_s_cur = '2'.
				sqlFilter.append("                    and    h.cd_a_s_cur = '"+escapeSQLString(this.filtroAnoCurricular)+"'\n");
				addFilter = true;
			}

			if (this.filtroDataMatricula != null) {
				String data = DateUtils.simpleDateToString(filtroDataMatricula);
				// Enrolment dates are compared after trunc, so any time part of h.dt_matric is
				// ignored.
				sqlFilter.append("                    and    trunc(h.dt_matric) = to_date('"+data+"','dd/mm/yyyy')\n");
				addFilter = true;
			}

			if (addFilter) {
				// The closing parenthesis is appended only here, because the subquery is discarded
				// otherwise.
				sqlFilter.append(")\n");
				response.addFilter(new Filter(FilterType.SQL, sqlFilter.toString()));
			}
		}
		
		// Choosing courses forces perfil "A" and matches the course code of the student behind the
		// request's account.
		if (StringUtils.isNotBlank(this.filtroPerfil) && filtroCurso != null && !this.filtroCurso.isEmpty()) {
			response.addFilter(new Filter("perfil", FilterType.EQUALS, "A"));
			response.addFilter(new Filter(Requerimento.FK().contascorrentes().alunos().id().CODECURSO(), FilterType.IN, filtroCurso.getAsCommaSeparatedString()));
		}

		// os ciclos são concatenados no SQL, pelo que só são aceites valores numéricos
		if (StringUtils.isNotBlank(this.filtroPerfil) && this.filtroPerfil.equals("A") && filtroCiclo != null && !this.filtroCiclo.isEmpty()
				&& this.filtroCiclo.getAsCommaSeparatedString().matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) {

			// The join brings in the student's course so the request's account alias can be
			// referenced. {alias} below stands for the contascorrentes join.
			response.addJoin(Requerimento.FK().contascorrentes().alunos().cursos(), JoinType.NORMAL);
			
			StringBuffer sqlCiclo = new StringBuffer();

			sqlCiclo.append("(this_.perfil = 'A'\n");	
			sqlCiclo.append(" and (select count(*)\n");
			sqlCiclo.append("      from   alunos a, cursos c, tbgraus_curso g\n");
			sqlCiclo.append("      where (c.cd_grau1 = g.cd_grau or c.cd_grau2 = g.cd_grau)\n");
			sqlCiclo.append("      and    c.cd_curso = {alias}.cd_curso\n");
			sqlCiclo.append("      and    a.cd_curso = {alias}.cd_curso\n");
			sqlCiclo.append("      and    a.cd_aluno = {alias}.cd_aluno\n");
			// A request passes when its student's course has either grade in one of the chosen
			// cycles.
			sqlCiclo.append("      and    g.ciclo in (" + this.filtroCiclo.getAsCommaSeparatedString() + ")) > 0)\n");

			response.addFilter(new Filter(FilterType.SQL, sqlCiclo.toString(), Requerimento.FK().contascorrentes()));
		}

		// filtro por numero de requerimento
		if (this.filtroIdRequerimento != null) {
			response.addExcelHeader(messages.get("filtroIdRequerimento")+": ", this.filtroIdRequerimento+"");
			// Exact match on the request id, which is also shown in the export header.
			response.addFilter(new Filter("idRequerimento", FilterType.EQUALS, this.filtroIdRequerimento.toString()));
		}

		// filtro por tipo de situacao
		if (this.filtroTipoSituacao != null && !"T".equals(this.filtroTipoSituacao)) 
		{

			// In mode "S" without a situation, neither a filter nor a header line is added.
			if ("S".equals(this.filtroTipoSituacao) && this.filtroSituacao != null)
			{
				// The situation is looked up by its code as a string to show its description in
				// the export header. An unknown code would leave situacaoEspecifica null.
				TableRequerimentoSit situacaoEspecifica = siges.getDocumentos().getTableRequerimentoSitDataSet().get(filtroSituacao+"");
				
				response.addExcelHeader(messages.get("filtroTipoSituacao")+": ", situacaoEspecifica.getDescSituacao());
				
				response.addFilter(new Filter(Requerimento.FK().tableRequerimentoSit().CODESITUACAO(), FilterType.EQUALS, this.filtroSituacao.toString()));
			}
		} else {
			response.addExcelHeader(messages.get("filtroTipoSituacao")+": ", messages.get("todos"));
		}
		
		// Same rules as the PDF. Anything other than "T", "V" or "PT" limits the grid to the
		// current employee's requests.
		if (!("T".equals(this.filtroFuncionarioTipo) || "V".equals(this.filtroFuncionarioTipo) || "PT".equals(this.filtroFuncionarioTipo))) 
		{
			response.addFilter(new Filter("funcionarios.codeFuncionario", FilterType.EQUALS, context.getSession().getUser().getAttribute("cd_funcionario").toString()));
		}
		else
		{
			// The employee joins are added again so the employee name and code paths used below
			// are available.
			response.addJoin(Requerimento.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(Requerimento.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);

			if ("V".equals(this.filtroFuncionarioTipo))
			{
				response.addFilter(new Filter("funcionarios.codeFuncionario", FilterType.IS_NULL));
			}
			else if ("T".equals(this.filtroFuncionarioTipo) && this.filtroNomeFuncionario != null)
			{
				// Spaces become %, as in the PDF, but the match goes through the framework LIKE
				// filter.
				response.addFilter(new Filter("funcionarios.individuo.nome", FilterType.LIKE, this.filtroNomeFuncionario.replaceAll(" ", "%")));
			}
			else if ("PT".equals(this.filtroFuncionarioTipo))
			{
				// "PT" repeats the PDF condition against documentos.t_tbrequerimento_func. The
				// request is unassigned and its type either lists this employee or lists no
				// employee at all.
				response.addFilter(new Filter(FilterType.SQL, " (( this_.cd_funcionario is null and (select count(*) from documentos.t_tbrequerimento_func t where t.cd_funcionario = "+context.getSession().getUser().getAttribute("cd_funcionario").toString()+"  and t.cd_requerimento = this_.cd_requerimento) > 0) or ( this_.cd_funcionario is null and (select count(*) from documentos.t_tbrequerimento_func t where t.cd_requerimento = this_.cd_requerimento) = 0  ) )"));

				// "PT" also keeps only the situations the documents rules report as active.
				response.addFilter(new Filter(Requerimento.FK().tableRequerimentoSit().CODESITUACAO(), FilterType.IN, CollectionUtils.listToCommaSeparatedString(getDocumentosFlow().getDocumentosRules().getSituacaoesActivasDocumentos().getResult())));
			}
		}

		// filtro por tipo de data
		if (this.filtroTipoData != null && !"T".equals(this.filtroTipoData)) {

			if ("E".equals(this.filtroTipoData)) {

				if (this.filtroDataDe != null && this.filtroDataAte != null) {
					response.addExcelHeader(messages.get("filtroTipoData")+": ", messages.get("filtroDataDe")+" "+this.filtroDataDe+" "+messages.get("filtroDataAte")+" "+this.filtroDataAte);
					// The "E" bounds are passed as the submitted strings. The header shows the
					// same text.
					response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, this.filtroDataDe, this.filtroDataAte));
				}
			} else if ("H".equals(this.filtroTipoData)) {
				response.addExcelHeader(messages.get("filtroTipoData")+": ", messages.get("hoje"));
				// "H" matches the request date to today's date string.
				response.addFilter(new Filter("dateRequerimento", FilterType.EQUALS, DateUtils.simpleDateToString(new Date())));
			} else if ("S".equals(this.filtroTipoData)) {
				response.addExcelHeader(messages.get("filtroTipoData")+": ", messages.get("semana"));
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				// Running on the 15th filters from the 8th to the 15th.
				response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, DateUtils.simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
			} else if ("M".equals(this.filtroTipoData)) {
				response.addExcelHeader(messages.get("filtroTipoData")+": ", messages.get("mes"));
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// Running on 20 March filters from 1 March to 20 March.
				response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, DateUtils.simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
			}
		} else {
			response.addExcelHeader(messages.get("filtroTipoData")+": ", messages.get("todos"));
		}

		// requerente
		if (this.filtroRequerente != null) {
			response.addExcelHeader(messages.get("filtroRequerente")+": ", this.filtroRequerente);
			// Applicant name filter, with spaces turned into %.
			response.addFilter(new Filter(Requerimento.FK().individuo().NOME(), FilterType.LIKE, this.filtroRequerente.replaceAll(" ", "%")));
		}
		
		// perfil
		if (this.filtroPerfil != null && !"T".equals(this.filtroPerfil)) {
			// The profile code itself is used as the message key for the header label.
			response.addExcelHeader(messages.get("filtroPerfil")+": ", messages.get(this.filtroPerfil));
			response.addFilter(new Filter("perfil", FilterType.EQUALS, this.filtroPerfil));
		} else {
			response.addExcelHeader(messages.get("filtroPerfil")+": ", messages.get("todos"));
		}

		if (this.filtroCodePerfil != null) {
			if ("A".equals(this.filtroPerfil))
				response.addFilter(new Filter(Requerimento.FK().individuo().alunoses().id().CODEALUNO(), FilterType.EQUALS, this.filtroCodePerfil));
			else if ("C".equals(this.filtroPerfil))
				response.addFilter(new Filter(Requerimento.FK().individuo().candidatoses().id().CODECANDIDATO(), FilterType.EQUALS, this.filtroCodePerfil));
			else if ("D".equals(this.filtroPerfil))
				response.addFilter(new Filter(Requerimento.FK().individuo().funcionarioses().CODEFUNCIONARIO(), FilterType.EQUALS, this.filtroCodePerfil));
			// The header line is added even when the profile is "T" or "F" and no code filter was
			// applied.
			response.addExcelHeader(messages.get("filtroCodePerfil")+": ", this.filtroCodePerfil);
		} 
		
		

		// linhas em branco no cabeçalho da exportação Excel
		response.addNewExcelHeaderEmptyLine();
		// Two empty lines separate the filter summary from the exported rows.
		response.addNewExcelHeaderEmptyLine();
		
		// Only PUT triggers an action. Other REST verbs are left to the grid's own handling
		// enabled above.
		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
			
			String operacaoEfectuar = response.getBeanAttributesFromJSONRequestBody(context).get("operacao");
			String idRequerimentoAlterar = response.getBeanAttributesFromJSONRequestBody(context).get("id");
			String observacao = response.getBeanAttributesFromJSONRequestBody(context).get("observacao");
			String observacaoPublica = response.getBeanAttributesFromJSONRequestBody(context).get("publico");
			String funcionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
			// The pending document is read and its session attribute set to null in one step, so
			// one upload is used by at most one PUT for that id.
			String docObsSessionId = REQUIRIMENTO_OBS_SESSION_ID + "-" + idRequerimentoAlterar;
			DocumentRepositoryEntry docObs = (DocumentRepositoryEntry) context.getSession().getAttribute(docObsSessionId);
			context.getSession().addAttribute(docObsSessionId, null);

			// Long.valueOf throws NumberFormatException when the JSON id is missing or not
			// numeric.
			FlowActionResult<Boolean> actionResult = alterarRequerimento(Long.valueOf(idRequerimentoAlterar), operacaoEfectuar, observacao, observacaoPublica, funcionario, docObs);
			// A failure shows the exception's message when there is one, otherwise
			// msgErroDocsObrigatorios. FAILED results without an exception therefore all show that
			// text.
			if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {
				if (actionResult.getException() != null && actionResult.getException().getMessage() != null) {
					response.setActionResponse(new RESTfullResponse(actionResult.getException().getMessage(), false,null));
				} else {
					response.setActionResponse(new RESTfullResponse(messages.get("msgErroDocsObrigatorios"), false,null));
				}
			} else {
				// On success the row is reread through the grid's query, so the client receives
				// the updated record.
				response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(idRequerimentoAlterar)));
			}
		}

		return response;
	}


	/**
	 * Holds an uploaded observation document in the session until a PUT for the same request id
	 * consumes it. A second upload for the same id replaces the first.
	 */
	@OnAJAXSubmit("adicionarDocObsForm")
	public void submitAdicionarDocObsForm() {
		String idRequerimentoDocumentoObsUpload = (String) context.getRequest().getParameter("idRequerimentoDocumentoObsUpload");
		// The key uses the raw "idRequerimentoDocumentoObsUpload" parameter. A missing parameter
		// produces the key suffix "-null", which no numeric PUT id matches.
		context.getSession().addAttribute(REQUIRIMENTO_OBS_SESSION_ID + "-" + idRequerimentoDocumentoObsUpload, this.docObsEntry);
	}

	/**
	 * Approves one request through DocumentosFlow or its workflow. An event is published only on
	 * success, and any attached decision document is then stored.
	 */
	@OnSubmit("deferirForm")
	public void submitDeferir() throws HibernateException, NumberFormatException, TooManyContextParamsException, MissingContextException, FlowException, DataSetException, EventException, WorkflowException {
		// Upload errors are read first because the document handling at the end depends on them.
		ParameterErrorList errosUpload = parameterErrors.getErrorsForParameter("docEntryDeferir");
		String funcionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
		String publico = "on".equals(this.publicoDeferir) ? "S" : "N";
		FlowActionResult<Boolean> deferirResult;

		// While a mandatory document is missing, only an error message is added. The upload
		// handling below still runs in that case.
		if (getDocsObrigatoriosPendentes(idRequerimentoDeferir)) {
			context.addResultMessage("error", this.stageMessages.get("titErroDocsObrigatorios"), this.stageMessages.get("msgErroDocsObrigatorios") + "<br />");
		} else {

			Requerimento requerimento = Requerimento.getInstance(idRequerimentoDeferir);
			
			if(requerimento.getIdWorkflowInstance() == null)
			{
				deferirResult = getDocumentosFlow().deferirRequerimento(idRequerimentoDeferir, observacaoDeferir, publico, funcionario);
				// The DEFERIR_REQUERIMENTO event is published only for a SUCCESS result and
				// carries the request id and user id.
				if(deferirResult.getResult().equals(FlowActionResults.SUCCESS)){
					IEventPublisher publisher = DIFIoCRegistry.getRegistry().getImplementation(IEventPublisher.class, SIGESEventPublisherImpl.class.getSimpleName());
					publisher.publishEvent(SigesEventsCategory.DEFERIR_REQUERIMENTO.getRepositoryRepresentation(), idRequerimentoDeferir.toString(),context.getSession().getUser().getID(), false);
				}
			}
			else
			{
				try {
					// The workflow "deferir" action gets its inputs as stage results. No
					// observation document id is passed on this path.
					context.addStageResult("observacao", observacaoDeferir);
					context.addStageResult("publico", publico);
					context.addStageResult("codeFuncionario", funcionario);
					
					WorkflowActionResult sucesso = WorkflowManager.getInstance().getWorkflowInstance(requerimento.getIdWorkflowInstance()).executeAction(context, "deferir", observacaoDeferir, observacaoDeferir);
					
					if(sucesso.isSuccess())
					{
						IEventPublisher publisher = DIFIoCRegistry.getRegistry().getImplementation(IEventPublisher.class, SIGESEventPublisherImpl.class.getSimpleName());
						publisher.publishEvent(SigesEventsCategory.DEFERIR_REQUERIMENTO.getRepositoryRepresentation(), idRequerimentoDeferir.toString(),context.getSession().getUser().getID(), false);
					}
				}
				catch(Throwable e)
				{
					// Any Throwable is rethrown as a WorkflowException, so neither the event nor
					// the document upload happens.
					throw new WorkflowException(e);
				}
			}
				
			
		}
		// Only the first upload error is shown as a warning. The list is then cleared.
		if (errosUpload != null && !errosUpload.getErrorList().isEmpty()) {
		    context.addResultMessage("warn", this.messages.get("uploadError"), errosUpload.getErrorList().get(0).getMessage(), true);
		    errosUpload.getErrorList().clear();
		} else {
		    if (this.docEntryDeferir != null && idRequerimentoDeferir != null) {
		    	// The decision document is stored through the flow only when no upload error
		    	// occurred and both the entry and id are present.
		    	getDocumentosFlow().carregarDocumentoDeferimento(idRequerimentoDeferir, repositoryManager, docEntryDeferir);
		    }
		}
	}

	/**
	 * Rejects one request through DocumentosFlow or its workflow, then stores any attached
	 * document. Unlike submitDeferir, it has no mandatory-documents check, publishes no event and
	 * ignores the flow result.
	 */
	@OnSubmit("indeferirForm")
	public void submitIndeferir() throws HibernateException, NumberFormatException, TooManyContextParamsException, MissingContextException, FlowException, WorkflowException {
		ParameterErrorList errosUpload = parameterErrors.getErrorsForParameter("docEntry");
		String funcionario = context.getSession().getUser().getAttribute("cd_funcionario").toString();
		String publico = "on".equals(this.publicoIndeferir) ? "S" : "N";

		// Requerimento.getInstance runs first, so idRequerimentoIndeferir must identify an
		// existing request.
		Requerimento requerimento = Requerimento.getInstance(idRequerimentoIndeferir);
		if(requerimento.getIdWorkflowInstance() == null)
			getDocumentosFlow().indeferirRequerimento(idRequerimentoIndeferir, observacaoIndeferir, publico, funcionario);
		else
		{
			try {
				context.addStageResult("observacao", observacaoIndeferir);
				context.addStageResult("publico", publico);
				context.addStageResult("codeFuncionario", funcionario);
				
				// The workflow "indeferir" action reads its observation, public flag and employee
				// from the stage results set just above.
				WorkflowManager.getInstance().getWorkflowInstance(requerimento.getIdWorkflowInstance()).executeAction(context, "indeferir", observacaoIndeferir, observacaoIndeferir);
			}
			catch(Throwable e)
			{
				// Any Throwable is rethrown as a WorkflowException, which also skips storing the
				// document.
				throw new WorkflowException(e);
			}
		}
		// Mirrors the deferir submit. The first upload error becomes a warning; otherwise the
		// rejection document is stored.
		if (errosUpload != null && !errosUpload.getErrorList().isEmpty()) {
		    context.addResultMessage("warn", this.messages.get("uploadError"), errosUpload.getErrorList().get(0).getMessage(), true);
		    errosUpload.getErrorList().clear();
		} else {
		    if (this.docEntry != null && idRequerimentoIndeferir != null) {
		    	// The rejection document goes through the flow with the injected repository
		    	// manager.
		    	getDocumentosFlow().carregarDocumentoIndeferimento(idRequerimentoIndeferir, repositoryManager, docEntry);
		    }
		}
	}

}
