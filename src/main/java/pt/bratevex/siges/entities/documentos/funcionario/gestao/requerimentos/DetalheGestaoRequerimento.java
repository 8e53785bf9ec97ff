/*
 * Backs the back-office detail page for one request, selected by idRequerimento, which is kept in
 * session scope. Getters used at render time load the request and build two JSON grids: one of its
 * documents and one of its observations. AJAX and submit handlers add an observation, call
 * alterarSuspensaoActoInscricao, or delegate the request to another employee through a
 * DocumentosFlow that is built lazily on first use. A failed flow action becomes a warning result
 * message or a parameter error rather than an exception. imprimeDetalheRequerimento fills a PDF
 * report over the request dataset's database connection and opens its own transaction when none is
 * active.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.documents.repository.DocumentRepositoryConfiguration;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescDoctoReqtoEntregueCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescricaoDocumentoReqtoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.DocumentoCalcField;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.RequerimentoObs;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name = "Detalhe requerimento", service = "GestaoRequerimentosService")
@View(target = "documentosnet/bo/requerimentos/detalheGestaoRequerimento.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class DetalheGestaoRequerimento extends AbstractGestao {

    /**
     * Session scope keeps the selected request across calls to this stage. The grid builders check
     * it for null, but getRequerimento and the flow actions use it directly.
     */
    @Parameter(scope = ParameterScope.SESSION)
    protected Long   idRequerimento;

    /**
     * Text of the new observation, posted by addObservacaoForm and read by adicionarObservacao.
     */
    @Parameter(linkToForm = "addObservacaoForm")
    protected String observacaoNova;
    
    @Parameter(linkToForm = "addObservacaoForm")
    protected Boolean publicoNova;
    
    /**
     * Employee code chosen in the dadosRequerimento form. submit delegates only when this is set
     * and resets it to null afterwards.
     */
    @Parameter(linkToForm = "dadosRequerimento")
    Long codeFuncionarioDelegar;

    /**
     * Stays null until getDocumentosFlow first runs, so read it through that method rather than
     * directly.
     */
    DocumentosFlow documentosFlow;

    /**
     * Message texts keyed by name, used here for the yes/no labels and for warning titles and
     * bodies.
     */
    @InjectMessages
    Map<String, String> messages;
    
    /**
     * Cache for getRequerimento, so the request query runs at most once per stage instance.
     */
    private Requerimento requerimento;


    @OnAJAX("adicionarObservacao")
    public String adicionarObservacao() throws TooManyContextParamsException, MissingContextException, FlowException{
        String result   = "failure";
        String publica;

        // An unticked box posts no value for publicoNova, and the observation is then private.
        if (Boolean.TRUE.equals(publicoNova))
            publica = "S";
        else
            publica = "N";

        FlowActionResult<Boolean> actionResult = getDocumentosFlow().adicionarObsRequerimento(idRequerimento, 
                observacaoNova, publica, context.getSession().getUser().getAttribute("cd_funcionario")
                .toString());

        if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {            String mensagem = messages.get("msgErroAltSuspActoInsc");
        // The exception text is appended after three spaces only when it is non-null. For example,
        // an exception message X gives the msgErroAltSuspActoInsc text followed by three spaces
        // and X.
        if (actionResult.getException().getMessage() != null) {
            mensagem = mensagem.concat("   "+actionResult.getException().getMessage());
        }
        context.addResultMessage("warn", messages.get("erroAltSuspActoInsc"), mensagem, true);
        } else {
            result = "success";
        }
        return result;
    }

    @OnSubmit("alterarSuspActoInscForm")
    public void alterarSuspActoInsc() throws TooManyContextParamsException, MissingContextException, FlowException{

        FlowActionResult<Boolean> actionResult = getDocumentosFlow().alterarSuspensaoActoInscricao(idRequerimento, 
                context.getSession().getUser().getAttribute("cd_funcionario").toString());


        if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {            
            String mensagem = messages.get("msgErroAltSuspActoInsc");
            if (actionResult.getException().getMessage() != null) {
                mensagem = mensagem.concat("   "+actionResult.getException().getMessage());
            }
            context.addResultMessage("warn", messages.get("erroAltSuspActoInsc"), mensagem, true);
        } 

    }

    @Execute
    public void execute() throws ConfigurationException {
        if (idRequerimento == null) {
            context.redirectTo(GestaoRequerimentos.class.getCanonicalName());
        }
        context.addStageResult("maxDocumentSize", DocumentRepositoryConfiguration.getInstance().getMaxDocumentSize() + "");
    }

    /**
     * Bean property that hands the decision to the rules' canDelegarRequerimento for the current
     * request.
     */
    public boolean getCanDelegarRequerimento() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, DataSetException {
        return getDocumentosFlow().getDocumentosRules().canDelegarRequerimento(idRequerimento);
    }

    @Override
    protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
        if (documentosFlow == null) {
            documentosFlow = DocumentosFlow.getInstance(siges, context, "cd_funcionario");
        }
        return documentosFlow;

    }

    /**
     * Returns exactly two options in this order: S with the simValue label, then N with the
     * naoValue label.
     */
    public List<Option<String>> getListaSimNao() {
        List<Option<String>> values = new ArrayList<Option<String>>();
        values.add(new Option<String>("S", messages.get("simValue")));
        values.add(new Option<String>("N", messages.get("naoValue")));

        return values;
    }
    
    /**
     * Loads the current request with a single query and caches it. The joins to the request type,
     * its situation and the requester's individuo are normal joins, so a request lacking any of
     * them matches no row. The employee and current-account links are left outer joins, so a
     * request without a current account still loads, with those fields empty.
     */
    public Requerimento getRequerimento() throws DataSetException {
        if (requerimento == null) {
            Query<Requerimento> query = siges.getDocumentos().getRequerimentoDataSet().query();
            
            // A null idRequerimento throws NullPointerException here.
            query.addFilter(new Filter("idRequerimento", FilterType.EQUALS, idRequerimento.toString() ));
            query.addField("perfil");
            query.addField("codePerfil");
            
            query.addField(Requerimento.FK().contascorrentes().alunos().id().CODEALUNO());
            query.addField(Requerimento.FK().contascorrentes().funcionarios().CODEFUNCIONARIO());
            query.addField(Requerimento.FK().individuo().NOME());
            query.addField(Requerimento.FK().tableRequerimento().CODEREQUERIMENTO());
            query.addField(Requerimento.FK().tableRequerimento().DESCREQUERIMENTO());
            query.addField(Requerimento.FK().tableRequerimentoSit().CODESITUACAO());
            query.addField(Requerimento.FK().tableRequerimentoSit().DESCSITUACAO());
            query.addJoin(Requerimento.FK().tableRequerimento(), JoinType.NORMAL);
            query.addJoin(Requerimento.FK().tableRequerimentoSit(), JoinType.NORMAL);
            query.addJoin(Requerimento.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
            query.addJoin(Requerimento.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
            query.addJoin(Requerimento.FK().individuo(), JoinType.NORMAL);
            
            query.addJoin(Requerimento.FK().contascorrentes(), JoinType.LEFT_OUTER_JOIN);
            query.addJoin(Requerimento.FK().contascorrentes().funcionarios(), JoinType.LEFT_OUTER_JOIN);
            query.addJoin(Requerimento.FK().contascorrentes().alunos(), JoinType.LEFT_OUTER_JOIN);
            query.addJoin(Requerimento.FK().contascorrentes().alunos().id(), JoinType.LEFT_OUTER_JOIN);
            
            requerimento = query.singleValue();
        }
        return requerimento;
    }

    @OnAJAX("requerimentoDocs")
    public IJSONResponse getRequerimentoDocs() throws DataSetException {
        if (idRequerimento != null) {
            String[] fields = { 
                    "idReqtoDocs", 
                    RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(),
                    RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(),
                    RequerimentoDocs.FK().tableRequerimentoDocs().DESCDOCUMENTO(),
                    RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(),
                    "idDocumento" };
            JSONResponseDataSetGrid<RequerimentoDocs> response = new JSONResponseDataSetGrid<RequerimentoDocs>(siges.getDocumentos().getRequerimentoDocsDataSet(), fields);
            
            response.setHandleRESTActions(true, true, true, true, null);
            
            response.addJoin(RequerimentoDocs.FK().requerimento(), JoinType.NORMAL);
            response.addJoin(RequerimentoDocs.FK().tableRequerimentoDocs(), JoinType.NORMAL);
            response.addFilter(new Filter(RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
           
            response.addCalculatedField("descricaoCalc", new DescricaoDocumentoReqtoCalc());
            // The decode list alternates code and label, so a stored S shows the simValue text and
            // an N shows the naoValue text.
            response.addCalculatedField("obrigatorioCalc", new Decode(RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(),
                    "S," + messages.get("simValue") +
                    ",N," + messages.get("naoValue") ));
            response.addCalculatedField("entregueCalc", new DescDoctoReqtoEntregueCalc(messages));
            // DocumentoCalcField also receives the session, unlike the other calculated fields in
            // this grid.
            response.addCalculatedField("documentoCalc", new DocumentoCalcField(messages, context.getSession()));

            return response;
        } else {
            return new JSONResponseGrid();
        }
    }

    /**
     * Builds a fresh documents grid on each call and asks it for the raw row count in this
     * context.
     */
    public Long getRequerimentoDocsTotal() throws DataSetException {
       return getRequerimentoDocs().getRawDataCount(context);
    }
    
    
    /**
     * True only when the loaded request's situation code equals SIT_REQUERIMENTO_EM_PROCESSAMENTO.
     * It loads the request through getRequerimento, so that method's null precondition applies,
     * and a null situation code would throw.
     */
    public Boolean getRequerimentoEmProcessamento() throws DataSetException {        
        Long codeSituacao = this.getRequerimento().getTableRequerimentoSit().getCodeSituacao();
        
        if (codeSituacao.equals(DocumentosConstants.SIT_REQUERIMENTO_EM_PROCESSAMENTO)){
            return true;
        }else
            return false;
    }

    public Long getRequerimentoId() {
        return idRequerimento;
    }

    @OnAJAX("requerimentoObs")
    public IJSONResponse getRequerimentoObs() throws DataSetException {
        if (idRequerimento != null) {
            String[] fields = { "idReqtoObs", RequerimentoObs.FK().requerimento().IDREQUERIMENTO(), "data", "observacao", "publico", RequerimentoObs.FK().funcionarios().CODEFUNCIONARIO(), RequerimentoObs.FK().funcionarios().individuo().NAMECOMPLETO()  };
            JSONResponseDataSetGrid<RequerimentoObs> response = new JSONResponseDataSetGrid<RequerimentoObs>(siges.getDocumentos().getRequerimentoObsDataSet(), fields);
            
            response.setHandleRESTActions(true, true, true, true, null);
            
            response.addFilter(new Filter(RequerimentoObs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
            response.addJoin(RequerimentoObs.FK().requerimento(), JoinType.NORMAL);
            response.addJoin(RequerimentoObs.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
            response.addJoin(RequerimentoObs.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
            response.addCalculatedField("publicoCalc", new Decode("publico", "S," + messages.get("simValue") + ",N," + messages.get("naoValue") ));
            
            response.addDefaultSort(new Sort(SortMode.ASCENDING, "data"));
            
            return response;
        } else {
            return new JSONResponseGrid();
        }
    }

    /**
     * Works like getRequerimentoDocsTotal: it rebuilds the observations grid to count its rows.
     */
    public Long getRequerimentoObsTotal() throws DataSetException {
       return getRequerimentoObs().getRawDataCount(context);
    }
       
    @OnDocument("imprimeDetalheRequerimento")
    protected IDocumentResponse imprimeDetalheRequerimento() throws ReportingException, IOException {
        DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("detalheRequerimento", ReportExportFormat.PDF);
        // Starts as true so that, if the fetch fails before the transaction check, the catch block
        // does not roll back a transaction it never opened.
        boolean wasActive = true;
        try {
            // The id is passed as text, so a null idRequerimento becomes the string "null".
            Requerimento requerimentoObj = siges.getDocumentos().getRequerimentoDataSet().get((idRequerimento)+"");
            wasActive = siges.getDocumentos().getRequerimentoDataSet().getSession().getTransaction().isActive();
            if (!wasActive)
                siges.getDocumentos().getRequerimentoDataSet().getSession().beginTransaction();
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("requerimento", requerimentoObj.getIdRequerimento());
            props.put("perfil", requerimentoObj.getPerfil());
            // For profile A, the course code comes from the Alunos row whose idAluno equals the
            // request's codePerfil, and every other profile gets an empty course. A failing lookup
            // is only printed, which leaves curso unset.
            if("A".equals(requerimentoObj.getPerfil())){
                Query<Alunos> query = siges.getCSE().getAlunosDataSet().query();
                try {
                    query.addFilter(new Filter("idAluno",FilterType.EQUALS, requerimentoObj.getCodePerfil().toString()));
                    Alunos aluno = query.singleValue();
                    
                    props.put("curso", aluno.getId().getCodeCurso()+"");
                } catch (DataSetException e) {
                    e.printStackTrace();
                }
            }else
                props.put("curso", "");
            
            documentResponse.getReport().setTemplatePath(DocumentosConfiguration.getInstance().getTemplateDetalheRequerimento());
            documentResponse.getReport().setParameters(props);
            documentResponse.getReport().compileReport();
            documentResponse.getReport().fillReportFromConnection(siges.getDocumentos().getRequerimentoDataSet().getSession().connection());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            documentResponse.writeData(outputStream);
            if (!wasActive)
                siges.getDocumentos().getRequerimentoDataSet().getSession().getTransaction().commit(); 
            
        }catch (Exception e) {
            e.printStackTrace();
            if (!wasActive)
                siges.getDocumentos().getRequerimentoDataSet().getSession().getTransaction().rollback();
            throw new ReportingException(e);
        }
         
        return documentResponse;
    }
    
    @OnSubmit("dadosRequerimento")
    public void submit() throws ParameterException, TooManyContextParamsException, MissingContextException, FlowException {

        if (codeFuncionarioDelegar != null) {

            FlowActionResult<Boolean> result = getDocumentosFlow().delegarRequerimentoDocumento(
                    idRequerimento, codeFuncionarioDelegar);

            if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
              
                ParameterError pError = new ParameterError(
                        result.getException().getMessage(), ParameterErrorType.VALIDATOR);                
                errors.addParameterError("codeFuncionarioDelegar", pError);              
            }
            codeFuncionarioDelegar = null;
        }
    }
}
