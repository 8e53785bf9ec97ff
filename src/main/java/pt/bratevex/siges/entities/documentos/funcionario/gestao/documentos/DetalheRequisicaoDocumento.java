/*
 * Staff stage showing one document request, built on AbstractDetalheReqDocumento, which supplies
 * the request number, messages, flow and rules. An AJAX handler adds an observation to the request
 * and returns "success" or "failure". Three getters ask the rules whether the current employee may
 * delegate the request, download its file or edit its internal notes. A document handler renders a
 * PDF detail report, and the form submit delegates the request to another employee. Saved
 * parameters are kept through the SAVE_PARAMETERS callback.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.entities.documentos.comum.AbstractDetalheReqDocumento;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(
		name 		= "Detalhe Requisicao Documento",
		service		= "GestaoDocumentosService"
)
@View(target = "documentosnet/bo/documentos/detalheRequisicaoDocumento.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class DetalheRequisicaoDocumento extends AbstractDetalheReqDocumento {

	
	@Parameter(linkToForm = "dadosRequisicao")
	public String			motivo;

	/**
	 * Observation text and its public flag are posted together by addObservacaoForm.
	 */
	@Parameter(linkToForm = "addObservacaoForm")
	protected String observacaoNova;

	@Parameter(linkToForm = "addObservacaoForm")
	protected Boolean publicoNova;

	/**
	 * Employee chosen to take over the request; null means no delegation is requested.
	 */
	@Parameter(linkToForm = "dadosRequisicao")
	Long codeFuncionarioDelegar;

	
	/**
	 * Returns "success" only when the flow reports SUCCESS. Any other result yields "failure" plus
	 * a warning message whose text gains the exception message when one exists. The author is the
	 * cd_funcionario attribute of the session user, which must be present because toString is
	 * called on it.
	 */
	@OnAJAX("adicionarObservacao")
	public String adicionarObservacao() throws TooManyContextParamsException, MissingContextException, FlowException {

		String result = "failure";
		String publica;

		// An unticked box posts no value for publicoNova, and the observation is then private.
		if (Boolean.TRUE.equals(this.publicoNova)) {
			publica = "S";
		} else {
			publica = "N";
		}
		
		FlowActionResult<Boolean> actionResult = getDocumentosFlow().adicionarObsRequisicao(this.numberRequisicao, this.observacaoNova, publica, context.getSession().getUser().getAttribute("cd_funcionario").toString());

		if (!FlowActionResults.SUCCESS.equals(actionResult.getResult())) {

			String mensagem = this.messages.get("msgErroAltSuspActoInsc");

			// Three spaces separate the configured message from the exception text.
			if (actionResult.getException().getMessage() != null) {
				mensagem = mensagem.concat("   " + actionResult.getException().getMessage());
			}

			context.addResultMessage("warn", this.messages.get("erroAltSuspActoInsc"), mensagem, true);
		}
		else{
			result = "success";
		}
		return result;
	}
	
	/**
	 * Rule check for the current request number; the view reads it as canDelegarRequisicao.
	 */
	public boolean getCanDelegarRequisicao() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, DataSetException{
		return getDocumentosFlow().getDocumentosRules().canDelegarRequisicao(this.numberRequisicao);
	}
	
	public boolean getCanDescarregarFicheiro() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, DataSetException{
		return getDocumentosFlow().getDocumentosRules().canFuncionarioDescarregarFicheiro(this.numberRequisicao);
	}
	
	public boolean getCanGravarNotasInternasRequisicao() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, DataSetException{
		return getDocumentosFlow().getDocumentosRules().canAlterarNotasInternasRequisicao(this.numberRequisicao);
	}
	
	/**
	 * Builds the detail report for the current request as a PDF. It runs inside the session's
	 * transaction if one is already active. Otherwise it opens its own transaction and commits or
	 * rolls back only that one, leaving a caller's transaction untouched.
	 */
	@OnDocument("imprimeDetalheDocumento")
	protected IDocumentResponse imprimeDetalheRequerimento() throws ReportingException, IOException {
		
		DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("detalhedocumentosnet", ReportExportFormat.PDF);
		
		boolean wasActive = siges.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().isActive();
		
		if (!wasActive)
			siges.getDocumentos().getPedidoRequisicoesDataSet().getSession().beginTransaction();
		
		try {
		
			// The dataset looks records up by string key, so the numeric request number is turned
			// into text.
			RequisicaoDocumentos requisicao = siges.getDocumentos().getRequisicaoDocumentosDataSet().get(this.numberRequisicao + "");
			Map<String, Object> props = new HashMap<String, Object>();
	
			// The student is reached through the request's order and its current account, and is
			// then used for the financial conditions and the course code.
			Alunos aluno = requisicao.getPedidoRequisicoes().getContascorrentes().getAlunos();
			
			RuleResult<CondicoesFinanceiras> condicoesFinanceiras = getCXARules().getCondicoesFinanceiras(aluno);
			
			// These names are report parameters and must match those in the configured template;
			// the values are all passed as strings.
			props.put("pedido", getRequisicaoDocumento().getPedidoRequisicoes().getIdPedido().toString() );	
			props.put("cd_curso", aluno.getId().getCodeCurso() + "");
			props.put("nr_requisicao", requisicao.getNumberRequisicao()+"");
			props.put("valorInsencao", condicoesFinanceiras.getResult().getValorIsencao()+"");
			props.put("percentagemInsencao", condicoesFinanceiras.getResult().getPercentagemIsencao() +"");
			
			documentResponse.getReport().setTemplatePath(DocumentosConfiguration.getInstance().getTemplateDetalheDocumento());
			documentResponse.getReport().setParameters(props);
			// The template is compiled on every call and then filled over the same JDBC connection
			// as the dataset session, so it sees the transaction opened above.
			documentResponse.getReport().compileReport();
			documentResponse.getReport().fillReportFromConnection(siges.getDocumentos().getPedidoRequisicoesDataSet().getSession().connection());
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			documentResponse.writeData(outputStream);
			
			if (!wasActive)
				siges.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().commit();
		}
		catch (Exception e) {
			
			e.printStackTrace();
			// Any failure is printed, undoes a transaction opened here, and is rethrown wrapped in
			// a ReportingException.
			if (!wasActive)
				siges.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().rollback();
			throw new ReportingException(e);
		}
		
		return documentResponse;
	}

	/**
	 * Delegation happens only when an employee was chosen. A non-SUCCESS result becomes a
	 * validator error on codeFuncionarioDelegar carrying the flow exception's message. The field
	 * is then cleared whether the delegation succeeded or failed.
	 */
	@OnSubmit("dadosRequisicao")
	public void submit() throws ParameterException, TooManyContextParamsException, MissingContextException, FlowException {

		if (this.codeFuncionarioDelegar != null){
			
			FlowActionResult<Boolean> result = getDocumentosFlow().delegarRequisicaoDocumento(this.numberRequisicao, this.codeFuncionarioDelegar);
			
			if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
				ParameterError pError = new ParameterError(result.getException().getMessage(),ParameterErrorType.VALIDATOR);
				this.errors.addParameterError("codeFuncionarioDelegar", pError);
				}
			
			this.codeFuncionarioDelegar = null;
		}
	}	
	
	

	
}
