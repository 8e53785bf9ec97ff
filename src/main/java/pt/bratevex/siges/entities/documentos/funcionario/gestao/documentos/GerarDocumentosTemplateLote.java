/*
 * Backs a batch document-generation page for students' yearly history records (Histalun). Filter
 * fields are bound from the page form and read by every handler. execute fills in defaults, and
 * the AJAX handlers fill the year, course, plan, edition, document and individual combos and the
 * student grid. gerarDocumentosEmLote runs the grid's query in a session-scoped background worker
 * and hands the records to a GeracaoAutomaticaDocumentoProcessor. preview serves a student's
 * generated PDF, or a zip of a request's documents.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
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
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.log.LogLevel;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.InfoAlunoGerarLoteCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.PlanoEdicao;
import pt.bratevex.siges.model.data.cse.Planos;
import pt.bratevex.siges.model.data.cse.TableLectivo;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.model.rules.CSERules;
import pt.bratevex.siges.model.rules.documentos.DocumentoGeradoGeracaoLote;
import pt.bratevex.siges.model.rules.documentos.TiposInscricaoGeracaoLote;
import pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.ZipPackagerUtil;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The stage renders the batch-generation JSP, and the SAVE_PARAMETERS callback is declared so the
 * framework keeps the filter parameters across requests.
 */
@StageDefinition(name = "", service = "GestaoDocumentosService")
@View(target = "documentosnet/bo/documentos/gerar_documentos_template_lote.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class GerarDocumentosTemplateLote extends AbstractGestao {

	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected String filtroAccaoExecutar;
	/**
	 * Code of the academic year. It is required, and execute defaults it to the current year.
	 * getCursos also pastes it into raw SQL after doubling single quotes, so a value like 2023/24
	 * is written as the literal '2023/24'.
	 */
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote", constraints="required", preventSQLInjection = true)
	protected String filtroCodeLectivo;
	@Parameter
	protected String filtroCodeLectivoByAjax;
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected StringArray filtroCurso;
	@Parameter
	protected StringArray filtroCursoByAjax;
	/**
	 * Plan code for the chosen course. getPlanosCurso can set it itself when the course has
	 * exactly one plan.
	 */
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected Long filtroCursoPlano;
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected Long filtroCursoPlanoEdicao;
	/**
	 * Code of the TableDocumentos row to generate. Lookups turn it into a String key with
	 * filtroDocumento+"".
	 */
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote",constraints="required")
	protected Long filtroDocumento;
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote",constraints="required")
	protected String filtroDocumentoGerado;
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected Long filtroNome;
	@Parameter(linkToForm = "pesquisaAlunosGeracaoLote")
	protected String filtroTipoInscricao;
	@InjectParameterErrors
	ParameterErrors					parameterErrors;
	/**
	 * Repository used to load both the batch template and previously generated files by their
	 * stored ids.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;

	/**
	 * A non-premium installation is redirected to GestaoDocumentos with an error message. The
	 * method does not return there, so the defaults below are still applied.
	 */
	@Execute
	public void execute() throws MissingContextException, DataSetException, RuleGroupException, BusinessException, TooManyContextParamsException, FlowException {
        
        if (!getDocumentosFlow().getDocumentosRules().isPremiumVersion()) {
        	context.redirectTo(GestaoDocumentos.class.getSimpleName());
            context.addResultMessage("error", "", this.messages.get("notVersionPremium"), true);
        }
        
		// The year defaults to the current one only if the CSE rule succeeds with a non-null
		// result. Otherwise it stays null, and the grid, course and individual handlers then
		// return nothing.
		if (filtroCodeLectivo == null) {
			RuleResult<TableLectivo> ruleLectivo = CSERules.getInstance(siges).getAnoLectivoActual();

			if (ruleLectivo.isSuccess() && ruleLectivo.getResult() != null)
				filtroCodeLectivo = ruleLectivo.getResult().getCodeLectivo();
		}
		
		// These defaults stop the rules query from receiving empty strings, so a first visit lists
		// every enrolment type and every generation state.
		if (StringUtils.isEmpty(filtroTipoInscricao))
			filtroTipoInscricao = TiposInscricaoGeracaoLote.TODOS.toString();
		
		if (StringUtils.isEmpty(filtroDocumentoGerado))
			filtroDocumentoGerado = DocumentoGeradoGeracaoLote.TODOS.toString();
	}
	
	/**
	 * The form parameters, this stage and siges are copied into the worker parameters only while
	 * the session has no worker under "gerarDocumentosEmLoteWorker". Later calls pass an empty map
	 * with the same key.
	 */
	@OnAJAX("gerarDocumentosEmLote")
    public ServerProcessResult gerarDocumentosEmLote() throws Exception {
        HashMap<String, Object> paramsForProcess = new HashMap<String, Object>();
        
        if (context.getSession().getAttribute("gerarDocumentosEmLoteWorker")==null) {
            paramsForProcess.putAll(context.getRequest().getParameters());
            paramsForProcess.put("stageInstance", this);
            paramsForProcess.put("siges", siges);
        }

        // The executor takes siges from the worker parameters, but it reads the filter fields and
        // getDocumentosFlow from the enclosing stage instance it captures.
        return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

            @Override
            public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
                // This local siges hides the stage field, so all data access inside the worker
                // goes through the instance placed in params.
                ISIGESInstance siges = (ISIGESInstance) params.get("siges");

                try {
                	Long total = 0L;
                	Integer atualizadas = 0;
                	
                    // If year, document or generation filter is missing, no generation runs and
                    // the worker still ends, reporting 0 updated out of 0.
                    if (StringUtils.isNotEmpty(filtroCodeLectivo) && filtroDocumento != null && filtroDocumentoGerado != null) {
                    	TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(filtroDocumento+"");
                    	
                    	String cursos = null;
                    	
                		if (filtroCurso != null && !filtroCurso.isEmpty())
                			cursos = filtroCurso.getAsCommaSeparatedString();
                		
                		// Same rule call, with the same arguments, as getAlunos, so the batch
                		// covers the rows the grid shows for the current filters.
                		Query<Histalun> queryHistalun = getDocumentosFlow().getDocumentosRules().getAlunosGeracaoDocumentosLote(filtroCodeLectivo, 
                																											    cursos, 
                																											    filtroTipoInscricao, 
                																											    filtroNome, 
                																											    filtroDocumentoGerado,
                																											    filtroDocumento,
                																											    filtroCursoPlano,
                																											    filtroCursoPlanoEdicao);
                		// The count is taken before processing because it is passed to the
                		// processor and is also reported back as "total".
                		total = queryHistalun.count();
                		atualizadas = 0;
                		
                		// The processor gets the batch template file only when the document has a
                		// template id. Otherwise it receives null.
                		GeracaoAutomaticaDocumentoProcessor processor = new GeracaoAutomaticaDocumentoProcessor(siges, 
                																								worker, 
                																								total, 
                																								documento, 
                																								getDocumentosFlow(),
                																								documento.getTemplateGerLote() == null ? null : repositoryManager.getDocument(documento.getTemplateGerLote()));
                		
                		// processList passes the query's records to the processor. The processor's
                		// getAtualizadas count is read once the list has been processed.
                		queryHistalun.processList(processor);
                		
                		atualizadas = processor.getAtualizadas();
                    }

                    // Results go into the worker's props as strings. For example, 40 matching
                    // students with 37 generated gives total "40" and atualizadas "37".
                    worker.setProcessEnded();

                    worker.getResult().getProps().put("atualizadas", atualizadas.toString());
                    worker.getResult().getProps().put("total", total.toString());
                    
                } catch (Exception e) {
                	e.printStackTrace();
                    
                	// The "java.lang.Exception:" prefix of a wrapped message is removed. For
                	// example, "java.lang.Exception: template inválido" becomes " template
                	// inválido" before it is shown.
                	String errorMessage = e.getMessage();
                	
                	if (StringUtils.isNotBlank(errorMessage) && errorMessage.contains("java.lang.Exception:")) {
                		errorMessage = errorMessage.replace("java.lang.Exception:", "");
                	}
                	
                    // The HTML break in the message suggests it is shown as markup on the page.
                    // The exception is logged at ERROR with the worker and params as context, and
                    // its message becomes the failed worker's action description.
                    BusinessException be = new BusinessException("Erro a gerar documentos em lote. <br /><br />" + errorMessage, e);
                    be.addToExceptionContext("Worker", worker).addToExceptionContext(params).log(LogLevel.ERROR);
                    worker.setProcessFailed();
                    worker.setActionDescription(be.getMessage());
                }
            }
        }, context.getSession(), "gerarDocumentosEmLoteWorker", paramsForProcess, true).getResultAndCleanupAfterFinish();
    }
	
	@OnAJAX("listaAlunosGerarDocumento")
	public IJSONResponse getAlunos() throws TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, DataSetException {
		JSONResponseDataSetGrid<Histalun> response;

		// Grid columns: course, student and year codes from the Histalun key, plus the
		// individual's full name.
		String[] fields = { Histalun.FK().id().CODECURSO(),			
							Histalun.FK().id().CODEALUNO(), 
							Histalun.FK().id().CODELECTIVO(),							
							Histalun.FK().alunos().individuo().NAMECOMPLETO() };
		
		// Stays null when no course is chosen. Otherwise the selected codes are joined with
		// commas, for example "9119,9120".
		String cursos = null;
		
		if (filtroCurso != null && !filtroCurso.isEmpty())
			cursos = filtroCurso.getAsCommaSeparatedString();

		// The grid is built only when both year and document are known. Otherwise null is
		// returned.
		if (filtroCodeLectivo != null && filtroDocumento != null) {
						
			response = new JSONResponseDataSetGrid<Histalun>(siges.getCSE().getHistalunDataSet(), fields);
			
			response.setQuery(getDocumentosFlow().getDocumentosRules().getAlunosGeracaoDocumentosLote(filtroCodeLectivo, 
																											cursos, 
																											filtroTipoInscricao, 
																											filtroNome, 
																											filtroDocumentoGerado,
																											filtroDocumento,
																											filtroCursoPlano,
																											filtroCursoPlanoEdicao));
																
			// Rows come sorted by the individual's name unless the client asks for another order.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, Histalun.FK().alunos().individuo().NOME()));
			
			// The action column sorts on the JA_TEM_REQUISICAO_GERADA attribute of the rows
			// returned by the rules query.
			response.addCalculatedField("actionsCalc", new AbstractCalcField() {
					
				@Override
				public String getOrderByField()  {
					return "JA_TEM_REQUISICAO_GERADA";
				}
				
				
				public String getValue(Object record, String calcFieldID) throws ConfigurationException {					
					Histalun histAlun = (Histalun) record;
					
					// A preview link appears only for rows whose flag reads "1". Every other row
					// gets an empty cell.
					if ("1".equals(histAlun.getAttributeAsString("JA_TEM_REQUISICAO_GERADA"))) {
						// The link identifies the row's course, year, student and individual and
						// the selected document, and fires the stage's "preview" event on the
						// "doc" link.
						String parameters = "&_event=preview&codeCurso=" + histAlun.getId().getCodeCurso() + 
											"&codeLectivo=" + histAlun.getId().getCodeLectivo() +
											"&codeAluno=" + histAlun.getId().getCodeAluno() +
											"&codeDocumento=" + StringUtils.toStringOrNull(filtroDocumento) +
											"&codeIndividuo=" + histAlun.getAlunos().getIndividuo().getIdIndividuo();
						
						return TagLibUtils.getLink(HttpUtils.getStageLink(GerarDocumentosTemplateLote.class.getSimpleName(), "doc", parameters),
								  				   null, 
								  				   messages.get("visualizarDoc"), 
								  				   messages.get("visualizarDoc"),
								  					 null, null);						
					}
					return "";
				}
			});
			
			// The second calculated column is InfoAlunoGerarLoteCalcField, built with the current
			// session.
			response.addCalculatedField("infoAlunoCalc", new InfoAlunoGerarLoteCalcField(context.getSession()));	
			return response;	
		}
		return null;
	}
	
	@OnAJAX("anosLectivos")
	public IJSONResponse getAnosLectivos() throws DataSetException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		// Years are sorted by code, descending. The LinkedHashMap keeps that order, so the newest
		// year comes first. Each label comes from the getAnoLectivoDescription stored procedure.
		List<TableLectivo> list = siges.getCSE().getTableLectivoDataSet().query().sortBy("codeLectivo", SortMode.DESCENDING).asList();
		for (TableLectivo ano	: list)
			map.put(ano.getCodeLectivo(), SIGESStoredProcedures.getAnoLectivoDescription(ano.getCodeLectivo()));

		result.setRecords(map);

		return result;
	}
	
	@OnAJAX("cursos")
	public IJSONResponse getCursos() throws DataSetException, MissingContextException, RuleGroupException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();
		TableDocumentos documento = null;
		
		// An empty combo is returned until both document and year are chosen.
		if(filtroDocumento == null || filtroCodeLectivo == null) {
			return new JSONResponseComboBox();
		}
		
		if(filtroDocumento != null) {			
			// The document is loaded with outer joins to its course and institution, so it can
			// narrow the course list below. A document with neither link leaves the list
			// unrestricted.
			Query<TableDocumentos> documentoQuery = siges.getDocumentos().getTableDocumentosDataSet().query();
			
			documentoQuery.addJoin(TableDocumentos.FK().cursos(), JoinType.LEFT_OUTER_JOIN);
			documentoQuery.addJoin(TableDocumentos.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
					
			documentoQuery.addFilter(new Filter("codeDocumento", FilterType.EQUALS, filtroDocumento+""));
					
			documento = documentoQuery.singleValue();
		}
		
		// Oracle SQL for public courses (CD_PUBLICO = 'S') that have history rows in the chosen
		// year. The label is name plus code, for example "Gestão (9119)". DS_CURSO keeps the bare
		// name for sorting.
		String sql = " SELECT * FROM (" +
					 "\nSELECT DISTINCT C.CD_CURSO CD_CURSO, C.NM_CURSO AS DS_CURSO , C.NM_CURSO || ' (' || C.CD_CURSO || ')' AS NM_CURSO" 	+
					 "\nFROM  CSE.T_CURSOS C, Histalun h" +
					 "\nWHERE C.CD_PUBLICO = 'S'" 	+
					 "\nand h.cd_curso = c.cd_curso" +
					 "\nand h.cd_lectivo = '"+filtroCodeLectivo.replace("'", "''")+"'\n";
		
		// A document tied to one course offers only that course. Otherwise, a document tied to an
		// institution offers only that institution's courses.
		if(documento != null && documento.getCursos() != null) {
			sql += " AND h.cd_curso = " + documento.getCursos().getCodeCurso();
		} else if(documento != null && documento.getTableInstituic() != null) {
			sql += " and h.cd_curso in ( select cd_curso from cursos where cd_instituic = "+ documento.getTableInstituic().getCodeInstituic() +")  ";
		}
		
		// The ORDER BY sits outside the closing parenthesis, so it sorts the DISTINCT result of
		// the inner select.
		sql += ") ";
		
		sql += " ORDER BY DS_CURSO ASC";
		
		// The map keys are course codes and the values are the composed labels, kept in name
		// order.
		SQLDataSet ds = new SQLDataSet(siges.getSession(), sql, SQLDialect.ORACLE);
		List<GenericBeanAttributes> cursosFilter = ds.query().asList();
		for (GenericBeanAttributes obj : cursosFilter)
			map.put(obj.getAttributeAsString("CD_CURSO") + "", obj.getAttributeAsString("NM_CURSO"));

		result.setRecords(map);

		return result;
	}	

	@OnAJAX("documentos")
	public IJSONResponse getDocumentosPossiveisGeracaoLote() throws DataSetException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();

		Query<TableDocumentos> documentosQuery = siges.getDocumentos().getTableDocumentosDataSet().query();

		// Only documents flagged for batch generation ('S') and having a template id are queried.
		documentosQuery.addFilter(new Filter("permiteGeracaoLote", FilterType.EQUALS, "S"));
		documentosQuery.addFilter(new Filter(TableDocumentos.FK().tableDocumentosTemplateses().TEMPLATEID(), FilterType.IS_NOT_NULL));
		
		documentosQuery.addJoin(TableDocumentos.FK().tableEmolumeByCdEmolumento(), JoinType.LEFT_OUTER_JOIN);
		
		// Documents with a linked emolument record are dropped in Java after the outer join. The
		// combo maps document code to title.
		for (TableDocumentos docs : documentosQuery.asList()) {
			if (docs.getTableEmolumeByCdEmolumento() == null) {
					map.put(docs.getCodeDocumento().toString(), docs.getTitulo());
			}
		}

		result.setRecords(map);

		return result;
	}
	
	@OnAJAX("individuos")
	public IJSONResponse getIndividuosFilterOptions() {
		// The combo shows individuals' full names. Nothing is returned until a year is set.
		JSONResponseDataSetComboBox<Individuo> response = new JSONResponseDataSetComboBox<Individuo>(siges.getSIGES().getIndividuoDataSet(), "nameCompleto", false);

        if (filtroCodeLectivo == null)
            return null;
       	
        // The normal join to histaluns keeps only individuals with history rows, and the year
        // filter below restricts those rows to the chosen year.
        response.addJoin(Individuo.FK().alunoses().histaluns(), JoinType.NORMAL);
        response.addJoin(Individuo.FK().alunoses().cursos().tableInstituic(), JoinType.LEFT_OUTER_JOIN);

        response.addFilter(new Filter(Individuo.FK().alunoses().histaluns().id().CODELECTIVO(), FilterType.EQUALS, filtroCodeLectivo));
        
        // When courses are selected, the comma-separated codes narrow the list with an IN filter
        // on the history course.
        if (filtroCurso != null && !filtroCurso.isEmpty()) {
        	String cursos = filtroCurso.getAsCommaSeparatedString();
           	response.addFilter(new Filter(Individuo.FK().alunoses().histaluns().id().CODECURSO(), FilterType.IN, cursos));
        }
		
		return response;
	}
	
	
	public List<Option<String>> getOpcoesDocumentoGerado() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		
		values.add(new Option<String>(DocumentoGeradoGeracaoLote.TODOS.toString(), this.messages.get(DocumentoGeradoGeracaoLote.TODOS.toString())));
		values.add(new Option<String>(DocumentoGeradoGeracaoLote.SIM.toString(), this.messages.get(DocumentoGeradoGeracaoLote.SIM.toString())));
		values.add(new Option<String>(DocumentoGeradoGeracaoLote.NAO.toString(), this.messages.get(DocumentoGeradoGeracaoLote.NAO.toString())));
			
		return values;
	}
	
	public List<Option<String>> getOpcoesTipoInscricao() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		
		values.add(new Option<String>(TiposInscricaoGeracaoLote.TODOS.toString(), this.messages.get(TiposInscricaoGeracaoLote.TODOS.toString())));
		values.add(new Option<String>(TiposInscricaoGeracaoLote.INSCRICAO.toString(), this.messages.get(TiposInscricaoGeracaoLote.INSCRICAO.toString())));
		values.add(new Option<String>(TiposInscricaoGeracaoLote.MATRICULA.toString(), this.messages.get(TiposInscricaoGeracaoLote.MATRICULA.toString())));
			
		return values;
	}	
	@OnAJAX("planosCurso")
	public IJSONResponse getPlanosCurso() throws DataSetException {
		// Plans are listed only when exactly one course is selected. Otherwise null is returned.
		if (!CollectionUtils.hasSize(filtroCurso, 1))
			return null;
		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (Planos plano : Planos.getDataSetInstance().query().equals(Planos.FK().id().CODECURSO(), filtroCurso.get(0)).sortBy(Planos.FK().id().CODEPLANO()).asList())
			map.put(plano.getId().getCodePlano().toString(), plano.getNamePlano());
		// When the course has exactly one plan, its code is written to filtroCursoPlano, the field
		// that planosEdicoesCurso and the batch query read. For example, a single plan "3" sets
		// filtroCursoPlano to 3.
		if (map.size() == 1)
			filtroCursoPlano = Long.valueOf(map.keySet().iterator().next());
		result.setRecords(map);
		return result;
	}
	@OnAJAX("planosEdicoesCurso")
    public IJSONResponse getPlanosEdicoesCurso() throws DataSetException {
        // Editions need exactly one course and a plan. Otherwise null is returned.
        if (!CollectionUtils.hasSize(filtroCurso, 1) || (filtroCursoPlano == null))
            return null;
        JSONResponseComboBox result = new JSONResponseComboBox();
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Editions of that course and plan are listed by ascending id, with the id string as key
        // and the edition name as label.
        for (PlanoEdicao planoEdicao : PlanoEdicao.getDataSetInstance().query()
                .equals(PlanoEdicao.FK().planos().id().CODECURSO(), filtroCurso.get(0))
                .equals(PlanoEdicao.FK().planos().id().CODEPLANO(), filtroCursoPlano.toString()).sortBy("id", SortMode.ASCENDING)
                .asList())
            map.put(planoEdicao.getId().toString(), planoEdicao.getNome());
        result.setRecords(map);
        return result;
    }
	
	@Init
	public void init() {
		
	}
	
	/**
	 * Serves the file behind a grid preview link. It reads the document, course, student and year
	 * codes from the request.
	 */
	@OnDocument("preview")
    protected IDocumentResponse preview() throws Exception {

		FilterSet<RequisicaoDocumentos> orFilterPedido;
		
		String codeDocumento = context.getRequest().getParameter("codeDocumento").toString();
		TableDocumentos documentos = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
		// An unknown document code stops the preview with a business error before any request
		// lookup.
		if (documentos == null)
			throw new BusinessException("O documento selecionado não existe");
		
		String codeCurso = context.getRequest().getParameter("codecurso").toString();
		String codeAluno = context.getRequest().getParameter("codeAluno").toString();
		String codeLectivo = context.getRequest().getParameter("codeLectivo").toString();
		
		// Candidate requests are sorted by last update, newest first, before singleValue is taken.
		Query<RequisicaoDocumentos> requisicaoQuery = RequisicaoDocumentos.getDataSetInstance().query().addField("idDocumentoDigital").addJoin(RequisicaoDocumentos.FK().histalun(), JoinType.LEFT_OUTER_JOIN)
				.addJoin(RequisicaoDocumentos.FK().alunos(), JoinType.LEFT_OUTER_JOIN).sortBy("dateActualizacao", SortMode.DESCENDING);
		
		// A request matches either the student's course record (student + course) or the history
		// record (student + course + year). The two groups are joined with OR.
		orFilterPedido = requisicaoQuery.filterSet(ConditionOperator.OR);
		orFilterPedido.filterSet(ConditionOperator.AND).equals(RequisicaoDocumentos.FK().alunos().id().CODEALUNO(), codeAluno).equals(RequisicaoDocumentos.FK().alunos().id().CODECURSO(), codeCurso);

		orFilterPedido.filterSet(ConditionOperator.AND).equals(RequisicaoDocumentos.FK().histalun().id().CODEALUNO(), codeAluno).equals(RequisicaoDocumentos.FK().histalun().id().CODECURSO(), codeCurso)
				.equals(RequisicaoDocumentos.FK().histalun().id().CODELECTIVO(), codeLectivo);
		
		RequisicaoDocumentos requisicao = requisicaoQuery.singleValue();
		
		DocumentRepositoryEntry documentoGerado = null;

		// A request that holds its own digital document id is served as that single PDF. A missing
		// repository file raises the "erroNaoTemFicheiroAssociado" error.
		if (requisicao != null) {
			if (requisicao.getIdDocumentoDigital() != null) {
				documentoGerado = repositoryManager.getDocument(requisicao.getIdDocumentoDigital());
				if (documentoGerado == null)
					throw new BusinessException(messages.get("erroNaoTemFicheiroAssociado"));
					
				DocumentResponseGenericImpl response = new DocumentResponseGenericImpl(documentoGerado.getFileName(), "application/pdf");
				response.setData(new ByteArrayInputStream(documentoGerado.getBytes()));

				return response;
			} else {
				// Without its own file, every attached document of the request with a non-null
				// digital id is zipped. Each entry is named after the attachment title plus
				// ".pdf", and the zip after the document title plus ".zip".
				List<RequisicaoDocumentosDoc> documentosRequisicao = RequisicaoDocumentosDoc.getDataSetInstance().query()
						.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString()).isNotNull("idDocDigital").asList();

				String outFilename = TableDocumentos.getInstance(requisicao.getTableDocumentosId()).getTitulo() + ".zip";

				ZipPackagerUtil zipPackagerUtil = new ZipPackagerUtil(outFilename);

				for (RequisicaoDocumentosDoc documento : documentosRequisicao) {
					documentoGerado = repositoryManager.getDocument(documento.getIdDocDigital());
					zipPackagerUtil.addEntryFromBuffer(documentoGerado.getBytes(), documento.getTitulo() + ".pdf");
				}
				DocumentResponseGenericImpl response = new DocumentResponseGenericImpl(outFilename, "zip");
				response.setData(new ByteArrayInputStream(zipPackagerUtil.getZipFileContent()));

				return response;
			}

		} else {
			// When no request matches, the preview fails with the same "no associated file"
			// message.
			throw new BusinessException(messages.get("erroNaoTemFicheiroAssociado"));
		}
	}
}
