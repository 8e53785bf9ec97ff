/*
 * Serves a page that lists the logged-in user's requests in a grid and lets the user cancel one.
 * execute sets both filter types to "T" when they are unset, and the three getOpcoes methods
 * supply the value/label pairs for the filter selects. getRequerimentos answers the
 * "requerimentos" AJAX call: it builds a grid over the request dataset with joins, two calculated
 * columns and a default sort, restricts it to the current profile, then applies the form filters.
 * On a PUT request it also runs the cancellation through alterarRequerimento before returning.
 * userPrefs and the lazily created documentosFlow are instance state shared by these methods.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos;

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
import pt.bratevex.dif.dem.annotations.siges.InjectCandidato;
import pt.bratevex.dif.dem.annotations.siges.InjectDocente;
import pt.bratevex.dif.dem.annotations.siges.InjectFuncionario;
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
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.AccaoRequerimentoCalcField;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.DetalheRequerimentoCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.css.Candidatos;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.CandidatoUser;
import pt.bratevex.siges.users.DocenteUser;
import pt.bratevex.siges.users.FuncionarioUser;
import pt.bratevex.siges.users.SIGESImpersonate;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Consulta de requerimentos", service = "ConsultaRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/ConsultaRequerimentos.jsp")
@Callback
public class ConsultaRequerimentos {

    /**
     * Operation name compared with the "operacao" value of a PUT body; it is the only operation
     * alterarRequerimento acts on.
     */
    public static String             DO_CANCELAR               = "cancelar";

    /**
     * When not blank, getRequerimentos adds it as a LIKE filter on businessProcessInstance,
     * passing the value exactly as received.
     */
    @Parameter(scope = ParameterScope.GLOBAL_REQUEST, id = "businessprocessinstanceid")
    protected String                 businessProcessInstanceID;

    /**
     * When not blank, getRequerimentos adds it as a LIKE filter on businessProcessType, passing
     * the value as received.
     */
    @Parameter(scope = ParameterScope.GLOBAL_REQUEST, id = "businessprocesstypeid")
    protected String                 businessProcessTypeID;

    @Context
    protected IDIFContext            context;

    /**
     * Upper bound of the "E" (between dates) range; read only when filtroTipoData is "E" and
     * filtroDataDe is also set. It is kept in the session, so it persists across requests.
     */
    @Parameter(linkToForm = "pesquisaRequerimentos", constraints = "date", scope = ParameterScope.SESSION)
    protected String                 filtroDataAte;                                                    // Data ate

    /**
     * Lower bound of the "E" range; both bounds must be non-null for any date filter to be added
     * in that mode.
     */
    @Parameter(linkToForm = "pesquisaRequerimentos", constraints = "date", scope = ParameterScope.SESSION)
    protected String                 filtroDataDe;                                                     // Data de

    @Parameter(linkToForm = "pesquisaRequerimentos")
    protected String                 filtroDescRequerimento;                                           // Descricao do
                                                                                                       // requerimento

    @Parameter(linkToForm = "pesquisaRequerimentos")
    protected Long                   filtroIdRequerimento;                                             // ID do
                                                                                                       // requerimento

    @Parameter(linkToForm = "pesquisaRequerimentos", scope = ParameterScope.SESSION)
    protected Long                   filtroSituacao;                                                   // Situacao

    /**
     * The dependent rule ties filtroDataDe and filtroDataAte to the value "E", the only value for
     * which getRequerimentos reads them. Being session scoped, the chosen type survives between
     * requests.
     */
    @Parameter(linkToForm = "pesquisaRequerimentos", scope = ParameterScope.SESSION)
    @Rule(ruleId = "dependent", parameters = "filtroDataDe,filtroDataAte", value = "E")
    protected String                 filtroTipoData;                                                   // Tipo data

    /**
     * The dependent rule ties filtroSituacao to the value "S", the only value for which
     * getRequerimentos filters by situation.
     */
    @Parameter(linkToForm = "pesquisaRequerimentos", scope = ParameterScope.SESSION)
    @Rule(ruleId = "dependent", parameters = "filtroSituacao", value = "S")
    protected String                 filtroTipoSituacao;                                               // Tipo situacao

    /**
     * Injected profile users; each is used only after the matching userPrefs check confirms that
     * profile.
     */
    @InjectAluno
    AlunoUser                        alunoUser;

    @InjectCandidato
    CandidatoUser                    candidatoUser;

    @InjectDocente
    DocenteUser                      docenteUser;

    @InjectFuncionario
    FuncionarioUser                  funcionarioUser;

    @InjectMessages
    Map<String, String>              messages;

    /**
     * Source of the datasets for the grid and the situation options, and passed to
     * DocumentosFlow.getInstance.
     */
    @InjectSIGES
    ISIGESInstance                   siges;

    /**
     * The flow layer
     */
    private DocumentosFlow           documentosFlow;

    // User preferences
    private NetpaPreferences userPrefs;

    /**
     * Handles an operation from a PUT request. Only DO_CANCELAR is acted on; any other operation
     * returns null. The profile is chosen in the order student, candidate, teacher, employee, and
     * the first match decides which identifying codes go to cancelarRequerimento. Students fill
     * the course and student code slots. Candidates fill the last two slots with the school year
     * and candidate code. Teachers and employees both fill the employee code slot. When no branch
     * matches, the method returns null, and getRequerimentos reports that as a failure.
     */
    private FlowActionResult<Boolean> alterarRequerimento(String operacaoEfectuar, Long idRequerimentoAlterar)
            throws TooManyContextParamsException, MissingContextException, FlowException, HibernateException,
            IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, SIGESException,
            NumberFormatException, ConfigurationException {
        FlowActionResult<Boolean> actionResult = null;
        // Reloaded on every call, which replaces any preferences getRequerimentos already cached
        // in this instance.
        userPrefs = NetpaUserPreferences.getUserPreferences(context);
        if (DO_CANCELAR.equals(operacaoEfectuar)) {
            if (userPrefs.isAluno() && alunoUser.getAluno() != null) {
                actionResult = getDocumentosFlow().cancelarRequerimento(idRequerimentoAlterar, null, null, null, null,
                                                                        alunoUser.getAluno().getId().getCodeCurso(),
                                                                        alunoUser.getAluno().getId().getCodeAluno(),
                                                                        null, null, null);
            } else if (userPrefs.isCandidato() && candidatoUser != null) {
                actionResult = getDocumentosFlow().cancelarRequerimento(idRequerimentoAlterar, null, null, null, null,
                                                                        null, null, null,
                                                                        candidatoUser.getCandidato().getId()
                                                                                .getCodeLectivo(),
                                                                        candidatoUser.getCandidato().getId()
                                                                                .getCodeCandidato());
            } else if (userPrefs.isDocente() && docenteUser != null) {
                actionResult = getDocumentosFlow().cancelarRequerimento(idRequerimentoAlterar, null, null, null, null,
                                                                        null, null, docenteUser.getCodeFuncionario(),
                                                                        null, null);
            } else if (userPrefs.isFuncionario() && funcionarioUser != null) {
                actionResult = getDocumentosFlow().cancelarRequerimento(idRequerimentoAlterar, null, null, null, null,
                                                                        null, null,
                                                                        funcionarioUser.getCodeFuncionario(), null,
                                                                        null);
            }
        }
        return actionResult;
    }

    /**
     * Defaults both filter types to "T" so the first display is unfiltered. Because these
     * parameters are session scoped, a choice the user made earlier is not overwritten.
     */
    @Execute
    public void execute() throws DataSetException, NetpaUserPreferencesException {

        if (filtroTipoSituacao == null) {
            filtroTipoSituacao = "T";
        }

        if (filtroTipoData == null) {
            filtroTipoData = "T";
        }

    }

    /**
     * Creates the flow on first use and reuses it for the rest of this stage instance, so the
     * cancellation and the action column share one flow object.
     */
    protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException,
            FlowException {
        if (this.documentosFlow == null) {
            this.documentosFlow = DocumentosFlow.getInstance(siges, context, "cd_funcionario");
        }
        return this.documentosFlow;
    }

    /**
     * Builds the situation select from every row of the situation table, using codeSituacao as the
     * value and descSituacao as the label. The chosen value becomes filtroSituacao.
     */
    public List<Option<String>> getOpcoesFiltroSituacoes() throws DataSetException {

        Query<TableRequerimentoSit> query = siges.getDocumentos().getTableRequerimentoSitDataSet().query();
        return Option.listToOptions(query.asList(), "codeSituacao", "descSituacao");
    }

    /**
     * Codes read by getRequerimentos: "T" adds no date filter, "H" matches today, "S" covers the
     * last seven days, "M" runs from the first of the month, and "E" uses the two date fields.
     * Labels come from messages, so a missing key yields a null label.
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
     * "T" leaves situation unfiltered; "S" applies the code chosen in filtroSituacao.
     */
    public List<Option<String>> getOpcoesFiltroTipoSituacao() {

        List<Option<String>> result = new ArrayList<Option<String>>();

        result.add(new Option<String>("T", messages.get("todos")));
        result.add(new Option<String>("S", messages.get("sitEspecifica")));

        return result;
    }

    /**
     * Builds the grid response in a fixed order: columns and joins, calculated fields and sort,
     * the profile restriction, the optional process and form filters, and finally any PUT action.
     * The action must come last, because its success reply reloads the changed row through this
     * same configured response.
     */
    @OnAJAX("requerimentos")
    public IJSONResponse getRequerimentos() throws HibernateException, IdentityManagerException,
            NetpaUserPreferencesException, InternalFrameworkException, SIGESException,
            TooManyContextParamsException, MissingContextException, FlowException, DataSetException,
            ConfigurationException {

        // Needed because a GET may arrive before alterarRequerimento has ever set userPrefs in
        // this instance.
        if (this.userPrefs == null) {
            this.userPrefs = NetpaUserPreferences.getUserPreferences(context);
        }

        // The FK paths read columns of related tables, which is why joins for those tables are
        // added just below.
        String fields[] = {
                "idRequerimento",
                "dateRequerimento",
                "businessProcessInstance",
                "businessProcessType",
                Requerimento.FK().tableRequerimento().CODEREQUERIMENTO(),
                Requerimento.FK().tableRequerimento().DESCREQUERIMENTO(),
                Requerimento.FK().tableRequerimentoSit().CODESITUACAO(),
                Requerimento.FK().tableRequerimentoSit().DESCSITUACAO(),
                "motivo",
                "suspActInsc",
                "suspActInscData",
                "suspActInscUser"
        };
        JSONResponseDataSetGrid<Requerimento> response = new JSONResponseDataSetGrid<>(siges.getDocumentos()
                .getRequerimentoDataSet(), fields);
        response.addJoin(Requerimento.FK().tableRequerimento(), JoinType.NORMAL);
        response.addJoin(Requerimento.FK().tableRequerimentoSit(), JoinType.NORMAL);
        response.addJoin(Requerimento.FK().individuo(), JoinType.NORMAL);
        // The outer join keeps requests that have no contascorrentes row; the other three
        // relations are joined with JoinType.NORMAL.
        response.addJoin(Requerimento.FK().contascorrentes(), JoinType.LEFT_OUTER_JOIN);

        // consultaCalc and accaoCalc are computed columns. The action column receives the shared
        // flow so it can build row actions consistent with the cancellation path.
        response.addCalculatedField("consultaCalc", new DetalheRequerimentoCalcField(this.messages));
        response.addCalculatedField("accaoCalc", new AccaoRequerimentoCalcField(this.messages, getDocumentosFlow()));

        // Newest requests come first. Requests with the same date are ordered by ascending id,
        // which keeps paging stable.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateRequerimento"));
        response.addDefaultSort(new Sort(SortMode.ASCENDING, "idRequerimento"));

        // Restricts rows to the caller's own requests with three filters: a profile letter ("C",
        // "A", "D" or "F"), the individual id, and the profile-specific id. The first matching
        // branch wins, checking candidate, student, teacher, employee, then impersonated student.
        // This order differs from alterarRequerimento, which checks student first.
        if (userPrefs.isCandidato() && candidatoUser != null) {
            Candidatos candidato = candidatoUser.getCandidato();

            response.addFilter(new Filter("perfil", FilterType.EQUALS, "C"));
            response.addFilter(new Filter(Requerimento.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, candidato
                    .getIndividuo().getIdIndividuo().toString()));
            response
                    .addFilter(new Filter("codePerfil", FilterType.EQUALS, candidato.getIdCandidato().toString()));

        } else if (userPrefs.isAluno() && alunoUser != null) {
            Alunos aluno = alunoUser.getAluno();

            response.addFilter(new Filter("perfil", FilterType.EQUALS, "A"));
            response.addFilter(new Filter(Requerimento.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, aluno
                    .getIndividuo().getIdIndividuo().toString()));
            response.addFilter(new Filter("codePerfil", FilterType.EQUALS, aluno.getIdAluno().toString()));

        } else if (userPrefs.isDocente() && docenteUser != null) {
            Funcionarios docente = docenteUser.getDocente();

            response.addFilter(new Filter("perfil", FilterType.EQUALS, "D"));
            response.addFilter(new Filter(Requerimento.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, docente
                    .getIndividuo().getIdIndividuo().toString()));
            response.addFilter(new Filter("codePerfil", FilterType.EQUALS, docente.getIdFuncionario().toString()));

        } else if (userPrefs.isFuncionario() && funcionarioUser != null) {
            Funcionarios funcionario = funcionarioUser.getFuncionario();
            response.addFilter(new Filter("perfil", FilterType.EQUALS, "F"));
            response.addFilter(new Filter(Requerimento.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, funcionario
                    .getIndividuo().getIdIndividuo().toString()));
            response.addFilter(new Filter("codePerfil", FilterType.EQUALS, funcionario.getIdFuncionario().toString()));
        } else if (SIGESImpersonate.isImpersonatedAluno(context.getSession())
                && SIGESImpersonate.getImpersonatedAluno(context.getSession()).getIdAluno() != null) {
            // Applies when the session impersonates a student whose id is not null; the filters
            // match the student branch but use the impersonated student's data.
            Alunos aluno = SIGESImpersonate.getImpersonatedAluno(context.getSession());
            response.addFilter(new Filter("perfil", FilterType.EQUALS, "A"));
            response.addFilter(new Filter(Requerimento.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, aluno
                    .getIndividuo().getIdIndividuo().toString()));
            response.addFilter(new Filter("codePerfil", FilterType.EQUALS, aluno.getIdAluno().toString()));
        } else {
            // Reached only when no profile branch above matched; the always-false SQL condition
            // makes the grid return no rows at all.
            response.addFilter(new Filter(FilterType.SQL, "1=2"));
        }

        if (StringUtils.isNotBlank(businessProcessInstanceID)) {
            response.addFilter(new Filter("businessProcessInstance", FilterType.LIKE, this.businessProcessInstanceID));
        }

        if (StringUtils.isNotBlank(businessProcessTypeID)) {
            response.addFilter(new Filter("businessProcessType", FilterType.LIKE, this.businessProcessTypeID));
        }

        // Filtros

        if (filtroDescRequerimento != null) {
            // Inner spaces become SQL wildcards, so "pedido certidao" is sent as "pedido%certidao"
            // and matches descriptions with the words in that order and any text between them.
            response.addFilter(new Filter(Requerimento.FK().tableRequerimento().DESCREQUERIMENTO(), FilterType.LIKE,
                    filtroDescRequerimento.replaceAll(" ", "%")));
        }

        if (filtroIdRequerimento != null) {
            // Exact match on the id, sent as its decimal string.
            response.addFilter(new Filter("idRequerimento", FilterType.EQUALS, filtroIdRequerimento.toString()));
        }

        // Filtros para as situacoes
        if ((filtroTipoSituacao != null) && (!"T".equals(filtroTipoSituacao))) {
            // Only "S" with a chosen situation adds a filter. "S" without a situation, or any
            // value other than "T" and "S", leaves the grid unfiltered by situation.
            if ("S".equals(filtroTipoSituacao)) {
                if (filtroSituacao != null) {
                    response.addFilter(new Filter(Requerimento.FK().tableRequerimentoSit().CODESITUACAO(),
                            FilterType.EQUALS, filtroSituacao.toString()));
                }
            }
        }

        // Filtros para datas
        if ((filtroTipoData != null) && (!"T".equals(filtroTipoData))) {
            if ("E".equals(filtroTipoData)) {
                // Entre datas
                if ((filtroDataDe != null) && (filtroDataAte != null)) {
                    // The session-held strings are passed unchanged as the two bounds; if either
                    // bound is missing, "E" adds no date filter at all.
                    response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, this.filtroDataDe,
                            this.filtroDataAte));
                }
            } else {
                if ("H".equals(filtroTipoData)) {
                    // Equality against today's date formatted by DateUtils.simpleDateToString, so
                    // only requests with exactly today's date match.
                    response.addFilter(new Filter("dateRequerimento", FilterType.EQUALS, DateUtils
                            .simpleDateToString(new Date())));
                } else {
                    if ("S".equals(filtroTipoData)) {
                        // Lower bound is the current moment minus seven days, and Calendar.add
                        // rolls back across month and year boundaries. For example, on day 3 of a
                        // month the range starts on a day of the previous month.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                        response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, DateUtils
                                .simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
                    } else {
                        if ("M".equals(filtroTipoData)) {
                            Calendar calendar = Calendar.getInstance();
                            // Setting the day of month to 1 keeps the current month and year, so
                            // on day 17 the range covers days 1 through 17.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            response.addFilter(new Filter("dateRequerimento", FilterType.BETWEEN, DateUtils
                                    .simpleDateToString(calendar.getTime()), DateUtils.simpleDateToString(new Date())));
                        }
                    }
                }
            }
        }

        // A PUT is a row action sent from the grid. Its JSON body carries "operacao" and "id", and
        // the body is parsed once for each key.
        if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
            String operacaoEfectuar = response.getBeanAttributesFromJSONRequestBody(this.context).get(
                    "operacao");
            String idRequerimentoAlterar = response.getBeanAttributesFromJSONRequestBody(this.context).get(
                    "id");
            // Long.valueOf throws NumberFormatException when "id" is missing or not numeric. A
            // null result from alterarRequerimento is answered as a failure with no message.
            FlowActionResult<Boolean> actionResult = alterarRequerimento(operacaoEfectuar, Long.valueOf(idRequerimentoAlterar));
            // A non-null result that is not SUCCESS is answered with the message of the result's
            // exception and a false flag.
            if (actionResult == null || !FlowActionResults.SUCCESS.equals(actionResult.getResult())) {
                response.setActionResponse(new RESTfullResponse(actionResult == null ? null : actionResult.getException().getMessage(), Boolean.valueOf(false), null));
            } else {
                // On success, the reply carries the changed request re-read through the filtered
                // query, so the grid can refresh that row.
                response.setActionResponse(new RESTfullResponse(Boolean.valueOf(true), response.getRESTfulExecutor()
                        .getRecordFromQuery(idRequerimentoAlterar)));
            }
        }

        return response;
    }

}
