/*
 * Shows the detail page of one request, identified by the session parameter idRequerimento.
 * execute checks that the request belongs to the logged-in aluno or candidato, and warns when
 * mandatory documents are still missing. The view reads the request through getRequerimento, which
 * loads it once and caches it, and it fetches two AJAX grids: the request's documents and its
 * public observations. Two form submissions change state through a DocumentosFlow that is created
 * on first use. documentUpload adds or deletes the file of one document row, and
 * ressubmeterRequerimentoForm resubmits the request. execute and both submissions call
 * getDocsObrigatoriosPendentes to decide whether to show the missing-documents warning.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.siges.InjectCandidato;
import pt.bratevex.dif.dem.annotations.siges.InjectDocente;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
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
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.DownloadDocumentoCalcField;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescDoctoReqtoEntregueCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescricaoDocumentoReqtoCalc;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.RequerimentoObs;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.CandidatoUser;
import pt.bratevex.siges.users.DocenteUser;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name = "Detalhe requerimento", service = "ConsultaRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/DetalheRequerimento.jsp")
@Callback(CallbackType.OFF)
public class DetalheRequerimento {

	@Context
	protected IDIFContext				context;

	/**
	 * Kept in session scope, so the request chosen on the list stage stays selected across this
	 * stage's AJAX calls and form submissions; every grid and query here filters on it.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long						idRequerimento;
	/**
	 * Reason text that ressubmeterRequerimento passes to the flow.
	 */
	@Parameter
	protected String					motivo;

	/**
	 * The parameters linked to the documentUpload form receive what the FileUpload column of the
	 * documents grid posts. Their names must match the strings passed to FileUpload in
	 * getRequerimentoDocs.
	 */
	@Parameter(linkToForm = "documentUpload")
	String								action;

	/**
	 * ressubmeterRequerimento checks alunoUser first, then candidatoUser, and falls back to
	 * docenteUser; execute checks ownership only for the first two.
	 */
	@InjectAluno
	AlunoUser							alunoUser;

	@InjectCandidato
	CandidatoUser                       candidatoUser;

	@Parameter(linkToForm = "documentUpload")
	DocumentRepositoryEntry             docEntry;

	@InjectDocente
	DocenteUser                       docenteUser;

	@Parameter(linkToForm = "documentUpload")
	String                              documentUploadFileName;

	@Parameter(linkToForm = "documentUpload")
	Long                                formDocumentId;

	@Parameter(linkToForm = "documentUpload")
	Long                                idReqtoDocs;

	@InjectMessages
	Map<String, String>					messages;

	@InjectParameterErrors
	ParameterErrors						parameterErrors;

	@Inject
	IDocumentRepositoryManager          repositoryManager;

	@InjectSIGES
	ISIGESInstance						siges;

	/**
	 * Created by getDocumentosFlow on first use and reused for the rest of this stage instance.
	 */
	private DocumentosFlow				documentosFlow;

	/**
	 * Filled by getRequerimento. getRequerimentoInvalido and getRequerimentoReadOnly read this
	 * field directly, so getRequerimento must run before them, or they throw a
	 * NullPointerException.
	 */
	private Requerimento				requerimento;

	@Execute
	public void execute() throws TooManyContextParamsException, MissingContextException, FlowException, DataSetException,
			NetpaUserPreferencesException, ConfigurationException, SIGESException {
		// Without a selected request there is nothing to show, so control goes back to the list
		// stage.
		if (idRequerimento == null) {
			this.context.redirectTo(ConsultaRequerimentos.class.getSimpleName());
			return;
		} else {
			// Ownership is checked only when the user's preferences report an aluno profile; other
			// profiles go straight to the documents check.
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(this.context);

			if (netpaPreferences.isAluno()) {
				if (this.alunoUser != null && this.alunoUser.getAluno() != null) {
					// The result goes into a local variable that shadows the field, so the
					// requerimento field stays unloaded after execute.
					Requerimento requerimento = this.siges.getDocumentos().getRequerimentoDataSet().get(this.idRequerimento.toString());

					// Redirects when the request does not exist, has no individuo, or belongs to
					// an individuo other than the logged-in aluno's. The method does not return
					// after this redirect, so the documents check below still runs.
					if (requerimento == null || requerimento.getIndividuoId() == null
							|| !this.alunoUser.getAluno().getIndividuo().getIdIndividuo().equals(requerimento.getIndividuoId())) {
						this.context.redirectTo(ConsultaRequerimentos.class.getSimpleName());
					}
				} else if (this.candidatoUser != null && this.candidatoUser.getCandidato() != null) {
					Requerimento requerimento = this.siges.getDocumentos().getRequerimentoDataSet().get(this.idRequerimento.toString());

					// Same ownership rule, applied to the candidato's individuo.
					if (requerimento == null || requerimento.getIndividuoId() == null
							|| !this.candidatoUser.getCandidato().getIndividuo().getIdIndividuo().equals(requerimento.getIndividuoId())) {
						this.context.redirectTo(ConsultaRequerimentos.class.getSimpleName());
					}
				}
			}

		}
		// The warning is repeated on every page load while any mandatory document row still has no
		// file.
		if (this.getDocsObrigatoriosPendentes()) {
			String mensage = messages.get("msgErroDocsObrigatorios");
			this.context.addResultMessage("warn",messages.get("documentos"), mensage, true);
		}
	}

	/**
	 * Counts this request's document rows that are mandatory (OBRIGATORIO = "S") and have no
	 * idDocumento. A count above zero means at least one mandatory file is missing. idRequerimento
	 * must be set, because it is turned into the filter value.
	 */
	protected boolean getDocsObrigatoriosPendentes() throws DataSetException {
		Query<RequerimentoDocs> query = this.siges.getDocumentos().getRequerimentoDocsDataSet().query();
		query.addFilter(new Filter(RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
		query.addFilter(new Filter("idDocumento", FilterType.IS_NULL));
		query.addFilter(new Filter(RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(), FilterType.EQUALS, "S"));
		return query.count() != 0;
	}

	/**
	 * The flow is built only when a submission first needs it. The string "cd_funcionario" is
	 * passed to getInstance as it stands.
	 */
	protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
		if (documentosFlow == null) {
			documentosFlow = DocumentosFlow.getInstance(this.siges, this.context, "cd_funcionario");
		}

		return documentosFlow;
	}

	/**
	 * Loads the request once. Normal joins to its type and situation tables fill their code and
	 * description fields and also pull in the individuo. The left outer join to contascorrentes
	 * still returns a request that has none. Later calls return the cached object, even if
	 * idRequerimento has changed since.
	 */
	public Requerimento getRequerimento() throws DataSetException {
		if (requerimento == null) {
			Query<Requerimento> query = this.siges.getDocumentos().getRequerimentoDataSet().query();

			query.addFilter(new Filter("idRequerimento", FilterType.EQUALS, this.idRequerimento.toString()));

			query.addField(Requerimento.FK().tableRequerimento().CODEREQUERIMENTO());
			query.addField(Requerimento.FK().tableRequerimento().DESCREQUERIMENTO());

			query.addField(Requerimento.FK().tableRequerimentoSit().CODESITUACAO());
			query.addField(Requerimento.FK().tableRequerimentoSit().DESCSITUACAO());

			query.addJoin(Requerimento.FK().tableRequerimento(), JoinType.NORMAL);
			query.addJoin(Requerimento.FK().tableRequerimentoSit(), JoinType.NORMAL);
			query.addJoin(Requerimento.FK().individuo(), JoinType.NORMAL);
			query.addJoin(Requerimento.FK().contascorrentes(), JoinType.LEFT_OUTER_JOIN);

			requerimento = query.singleValue();
		}

		return requerimento;
	}

	@OnAJAX("requerimentoDocs")
	public IJSONResponse getRequerimentoDocs() throws DataSetException {
		// With no selected request, an empty grid is returned instead of an unfiltered list of all
		// document rows.
		if (idRequerimento != null) {
			String fields[] = new String[] {
					"idReqtoDocs",
					RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(),
					RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(),
					RequerimentoDocs.FK().tableRequerimentoDocs().DESCDOCUMENTO(),
					RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(),
					"idDocumento"
                  };

			JSONResponseDataSetGrid<RequerimentoDocs> response = new JSONResponseDataSetGrid<RequerimentoDocs>(this.siges.getDocumentos().getRequerimentoDocsDataSet(), fields);

			response.setHandleRESTActions(true, false, false, false, null);

			response.addJoin(RequerimentoDocs.FK().requerimento(), JoinType.NORMAL);
			response.addJoin(RequerimentoDocs.FK().tableRequerimentoDocs(), JoinType.NORMAL);

			response.addFilter(new Filter(RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));

			response.addCalculatedField("descricaoCalc", new DescricaoDocumentoReqtoCalc());
			// The mapping string alternates raw values and labels, "S,"+simValue+",N,"+naoValue. A
			// row with "S" shows the simValue message and a row with "N" shows the naoValue
			// message.
			response.addCalculatedField("obrigatorioCalc", new Decode(RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(), "S," + messages.get("simValue") + ",N," + messages.get("naoValue")));
			response.addCalculatedField("entregueCalc", new DescDoctoReqtoEntregueCalc(messages));
			// The form name and parameter names given here match this class's documentUpload
			// parameters. Renaming either side breaks the add and delete handling in submit.
			response.addCalculatedField("documentoCalc", new FileUpload(context, "idDocumento", "idReqtoDocs","documentUpload", "action","formDocumentId","idReqtoDocs", "docEntry", RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO()));
			response.addCalculatedField("documentoDownloadCalc", new DownloadDocumentoCalcField(messages));

			return response;
		}

		return new JSONResponseGrid();
	}

	/**
	 * Builds the same grid definition and asks it for the raw row count; with no selected request
	 * it counts the empty grid.
	 */
	public Long getRequerimentoDocsTotal() throws DataSetException {
		return getRequerimentoDocs().getRawDataCount(this.context);
	}

	public Long getRequerimentoId() {
		return this.idRequerimento;
	}

	/**
	 * Compares the cached request's situation code with the invalid-situation constant.
	 */
	public Boolean getRequerimentoInvalido() {
		Long codeSituacao = this.requerimento.getTableRequerimentoSit().getCodeSituacao();

		return codeSituacao.equals(DocumentosConstants.SIT_REQUERIMENTO_INVALIDO);
	}

	@OnAJAX("requerimentoObs")
	public IJSONResponse getRequerimentoObs() throws DataSetException {
		if (idRequerimento != null) {
			String fields[] = new String[] {
					"idReqtoObs",
					RequerimentoObs.FK().requerimento().IDREQUERIMENTO(),
					"data",
					"observacao",
					RequerimentoObs.FK().funcionarios().CODEFUNCIONARIO(),
					RequerimentoObs.FK().funcionarios().individuo().NAMECOMPLETO(),
					"idDocumento"
                  };

			JSONResponseDataSetGrid<RequerimentoObs> response = new JSONResponseDataSetGrid<RequerimentoObs>(this.siges.getDocumentos().getRequerimentoObsDataSet(), fields);

			response.setHandleRESTActions(true, false, false, false, null);

			response.addFilter(new Filter(RequerimentoObs.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
			// Only observations marked public (publico = "S") are listed.
			response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));

			response.addJoin(RequerimentoObs.FK().requerimento(), JoinType.NORMAL);
			// Left outer joins keep observations that have no funcionario; those rows show an
			// empty code and name.
			response.addJoin(RequerimentoObs.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(RequerimentoObs.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);

			// Observations are listed by date, oldest first.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, "data"));

			return response;
		}

		return new JSONResponseGrid();
	}

	public Long getRequerimentoObsTotal() throws DataSetException {
		return getRequerimentoObs().getRawDataCount(this.context);
	}

	/**
	 * The request stays editable only while its situation is awaiting payment, submitted or
	 * invalid. Any other situation makes it read-only.
	 */
	public Boolean getRequerimentoReadOnly() {
		Long codeSituacao = this.requerimento.getTableRequerimentoSit().getCodeSituacao();

		return !(codeSituacao.equals(DocumentosConstants.SIT_REQUERIMENTO_AGUARDA_PAGAMENTO) ||
				codeSituacao.equals(DocumentosConstants.SIT_REQUERIMENTO_SUBMETIDO) ||
				codeSituacao.equals(DocumentosConstants.SIT_REQUERIMENTO_INVALIDO));
	}

	@OnSubmit("ressubmeterRequerimentoForm")
	public void ressubmeterRequerimento() throws TooManyContextParamsException, MissingContextException, FlowException,
			ReportingException, IOException, DataSetException, HibernateException, IdentityManagerException, NetpaUserPreferencesException,
			InternalFrameworkException, SIGESException, NumberFormatException, ConfigurationException {

		// Resubmission is refused while mandatory documents are missing: only a warning is shown,
		// and the flow is not called.
		if (this.getDocsObrigatoriosPendentes()) {
			String mensage = messages.get("msgErroRessubmeterDocsObrigatorios");
			this.context.addResultMessage("warn",messages.get("msgErroRessubmeter"), mensage, true);
		}else
		{
		FlowActionResult<Boolean> actionResult;

		// The flow receives the caller's identity in fixed argument positions. An aluno fills
		// codeCurso and codeAluno, a candidato fills codeLectivo and codeCandidato, and anyone
		// else is passed by the docente's codeFuncionario. So docenteUser must be set whenever
		// neither of the other users is.
		if (this.alunoUser != null && this.alunoUser.getAluno() != null) {
			actionResult = getDocumentosFlow().ressubmeterRequerimento(this.idRequerimento, this.motivo, null, this.alunoUser.getAluno().getId().getCodeCurso(), this.alunoUser.getAluno().getId().getCodeAluno(), null, null,null);
		} else if (this.candidatoUser != null && this.candidatoUser.getCandidato() != null) {
			actionResult = getDocumentosFlow().ressubmeterRequerimento(this.idRequerimento, this.motivo, null, null, null, null, this.candidatoUser.getCandidato().getId().getCodeLectivo(), this.candidatoUser.getCandidato().getId().getCodeCandidato());
		} else {
			actionResult = getDocumentosFlow().ressubmeterRequerimento(this.idRequerimento, this.motivo, null, null, null, this.docenteUser.getCodeFuncionario(), null, null);
		}

		// On failure, the exception text, when present, is appended to the msgErroRessubmeter
		// message after three spaces. For example, message "X" and exception text "Y" give "X
		// Y".
		if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {
			String mensagem = messages.get("msgErroRessubmeter");
			if (actionResult.getException().getMessage() != null)
	        {
				mensagem = mensagem.concat("   " + actionResult.getException().getMessage());
	        }
			this.context.addResultMessage("warn", messages.get("erroRessubmeter"), mensagem, true);
		}
		}
	}

	@OnSubmit("documentUpload")
	public void submit() throws HibernateException, NumberFormatException, SIGESException, ParameterException,
                               DocumentRepositoryException, TooManyContextParamsException, MissingContextException,
                               FlowException, DataSetException, RuleGroupException {
		// Parameter errors on docEntry, such as a rejected upload, take priority. The first error
		// is shown, the list is emptied, and no flow call is made.
		ParameterErrorList errosUpload = this.parameterErrors.getErrorsForParameter("docEntry");
		if (errosUpload != null && !errosUpload.getErrorList().isEmpty()) {
			this.context.addResultMessage("warn", this.messages.get("uploadError"),
					errosUpload.getErrorList().get(0).getMessage(), true);
			errosUpload.getErrorList().clear();
		} else if (this.docEntry != null && this.action.equals(FileUpload.Action.ADD.toString()) && this.idReqtoDocs != null) {
			FlowActionResult<Boolean> result = this.getDocumentosFlow().carregarDocumentoRequerimento(
					this.idReqtoDocs, this.repositoryManager, this.docEntry);
			if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
				this.context.addResultMessage("error", this.messages.get("uploadError"), result.getException()
						.getMessage(), true);
			}
		} else if (this.action.equals(FileUpload.Action.DEL.toString())) {
			FlowActionResult<Boolean> result = this.getDocumentosFlow().eliminarDocumentoRequerimento(
					this.idReqtoDocs, this.repositoryManager);
			if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
				this.context.addResultMessage("error", this.messages.get("uploadError"), result.getException()
						.getMessage(), true);
			}
		}
		// Rechecked after the add or delete, so the warning reflects the change just made.
		if(this.getDocsObrigatoriosPendentes())
		{
			String mensage = messages.get("msgErroDocsObrigatorios");
			this.context.addResultMessage("warn",messages.get("documentos"), mensage, true);
		}
	}
}
