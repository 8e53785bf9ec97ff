/*
 * Final confirmation stage of the request wizard. It shows the documents attached to the request
 * and, on submit, persists the request held in the shared shopping cart. Submission first checks
 * that there is a reason or at least one uploaded document. It then opens a Hibernate transaction,
 * creates a current account when the request has a cost and none is recorded, registers the
 * request with its documents and commits. After the commit the cart is refreshed, marked as
 * concluded and saved in the session, and a receipt is generated outside the transaction.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescDoctoReqtoEntregueCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescricaoDocumentoReqtoCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.ShoppingCartRequerimento;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Confirmação", service = "PedidoRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/pedidoRequerimentoConfirmacao.jsp") 
public class PedidoRequerimentoConfirmacao extends AbstractPedidoRequerimentos{
	
	/**
	 * True when the cart holds at least one document row for the request, whether or not a file
	 * was uploaded for it; the submit step uses it to choose between two validation messages.
	 */
	public Boolean getExistemDocumentos() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		
		return getShoppingCart().getRequerimentoDocs().query().count()>0;
		
	}
	
	/**
	 * Serves the same grid of request documents as the documents stage, but read-only: the
	 * mandatory flag is decoded from S/N to the localized yes/no texts, and the document column
	 * shows a description instead of an upload control.
	 */
	@OnAJAX("docsRequerimento")
	public IJSONResponse getRequerimentoDocs()throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		
		String[] fields = new String[] {
				"idReqtoDocs",
				RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(),
				RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(),
				RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(),
				RequerimentoDocs.FK().tableRequerimentoDocs().DESCDOCUMENTO(),
				"idDocumento"
		};
		
		JSONResponseDataSetGrid<RequerimentoDocs> response = new JSONResponseDataSetGrid<RequerimentoDocs>(getShoppingCart().getRequerimentoDocs(), fields);
		response.addCalculatedField("descricaoCalc", new DescricaoDocumentoReqtoCalc());
		response.addCalculatedField("obrigatorioCalc", new Decode("tableRequerimentoDocs.obrigatorio", "S,"+messages.get("simValue")+",N,"+messages.get("naoValue")));
		response.addCalculatedField("documentoCalc", new DescDoctoReqtoEntregueCalc(messages));
		
		return response;
	}
	
	@Override
	public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		// Every stage resolves the cart through this same getInstance call, which is how the
		// reason and documents set in earlier stages reach this one.
		return ShoppingCartRequerimento.getInstance(context, siges);
	}
	
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		
		ShoppingCartRequerimento pedido = getShoppingCart();
		
		// Once the cart is marked concluded after the commit below, a repeated submit skips all of
		// this and registers nothing twice.
		if (!pedido.isPedidoConcluido()) {
			
			Long total = 0L;
			if (getExistemDocumentos()){				
				Query<RequerimentoDocs> query = pedido.getRequerimentoDocs().query();
				query.addFilter(new Filter("idDocumento", FilterType.IS_NOT_NULL)); 
				// Counts only rows that have an uploaded file, e.g. three required documents with
				// one uploaded gives total 1.
				total = query.count();
			}
			
			// A request needs a reason or at least one uploaded document; with a blank reason and
			// total 0 the step stops before any transaction is opened, using the document-specific
			// message when document rows exist.
			if (StringUtils.isBlank(pedido.getRequerimento().getMotivo()) && total == 0){
				if (getExistemDocumentos()){
					context.addResultMessage("warn", messages.get("motivoErrorTitle"), messages.get("motivoErrorDescDoc"), true);
				}else {
					context.addResultMessage("warn", messages.get("motivoErrorTitle"), messages.get("motivoErrorDesc"), true);
				}
				return null;
			}
			
			// vamos começar uma transação para garantir que ou vai tudo ou não vai nada!
			siges.getSession().beginTransaction();
			
			// Cria a conta corrente se ainda não existir e o requerimento tiver valor
			
			if (getShoppingCart().getCondicoesFinanceirasUser().getContaCorrenteID()==null && !pedido.getValorRequerimento().equalsIgnoreCase("0")){

				// Account creation runs only when no account ID is recorded and the value is not
				// exactly the string "0"; a value such as "12.50" still triggers it. erroCriacao
				// tells the failure branch whether the failure came from creating an account or
				// from finding one already present.
				Boolean erroCriacao = true;
				RuleResult<Long> result;
				
				// Profile "A" is handled as a student, keyed by course and student codes; any
				// other profile is looked up by the staff member code.
				if ("A".equals(pedido.getPerfilActivo())){
					
					Query<Contascorrentes> existeContaQuery = Contascorrentes.getDataSetInstance().query()
							.equals(Contascorrentes.FK().alunos().id().CODECURSO(), pedido.getAluno().getId().getCodeCurso().toString())
							.equals(Contascorrentes.FK().alunos().id().CODEALUNO(), pedido.getAluno().getId().getCodeAluno().toString());
				
					if (existeContaQuery.count()==0){
						result = getCxaRules().criaContaCorrenteAluno(pedido.getAluno().getId().getCodeCurso(), pedido.getAluno().getId().getCodeAluno());
					}else {
						erroCriacao=false;
						// An account that exists but has no recorded ID yields a result built with
						// false, so the branch below reports a closed account rather than a
						// creation error.
						result = new RuleResult<Long>(false);
					}
				
				}else{
					
					Query<Contascorrentes> existeContaQuery = Contascorrentes.getDataSetInstance().query()
							.equals(Contascorrentes.FK().funcionarios().CODEFUNCIONARIO(), pedido.getDocente().getCodeFuncionario().toString());
				
					if (existeContaQuery.count()==0){
						result = getCxaRules().criaContaCorrenteFuncionario(pedido.getDocente().getCodeFuncionario());
					}else {
						erroCriacao=false;
						// Same handling as the student branch, for an existing staff account.
						result = new RuleResult<Long>(false);
					}
				
				}
				
				// Rolling back here undoes any account created in this transaction before the
				// warning is shown.
				if (!result.isSuccess()){
					
					// houve um erro, desfaz-se a transação
					siges.getSession().getTransaction().rollback();
					if (erroCriacao){
						
						if ("A".equals(pedido.getPerfilActivo())){
						
							context.addResultMessage("warn", "Erro na criação da conta corrente", "Não foi possível criar uma conta corrente para o aluno");
						
						}else{
							
							context.addResultMessage("warn", "Erro na criação da conta corrente", "Não foi possível criar uma conta corrente para o docente");
						}
					}else {
					
						context.addResultMessage("warn", "Conta corrente fechada", "Não é possível prosseguir porque tem conta corrente fechada, o que impede o débito do valor da requisição.<br/>Por favor contacte os serviços para esclarecer o sucedido.");
					}
					return null;
				}
				
				// The new account ID is stored in the user's financial conditions and the account
				// on the request, so the request is registered linked to it.
				Long contaCorrenteID = result.getResult();
				Contascorrentes contaCorrente = siges.getCXA().getContascorrentesDataSet().get(contaCorrenteID.toString());
				getShoppingCart().getCondicoesFinanceirasUser().setContaCorrenteID(contaCorrenteID);
				pedido.getRequerimento().setContascorrentes(contaCorrente);
				
			}
			
			//Regista o Requerimento
			
			FlowActionResult<DocumentosFlow.RegistoRequerimento> result = getDocumentosFlow().registarRequerimento(pedido.getRequerimento(), pedido.getRequerimentoDocs().query().asList(), null);
			
	
			// A failed registration rolls back everything, including an account created above, and
			// returns without adding a message.
			if (result.getResult() != FlowActionResults.SUCCESS) {
					//houve um erro, desfaz-se a transação
					siges.getSession().getTransaction().rollback();
					return null;
				}
			
			
			// A failed commit is rolled back and rethrown, so the cart is never marked concluded
			// for a request that was not persisted.
			try {
				siges.getSession().getTransaction().commit();
			} catch (HibernateException e) {
				siges.getSession().getTransaction().rollback();
				throw e;
				
			}
			
			// The request is reloaded from the data set after the commit, so the cart holds the
			// values persisted by registration.
			pedido.setRequerimento(getSiges().getDocumentos().getRequerimentoDataSet().refresh(result.getValue().getRequerimento())); 
			
			pedido.setPedidoConcluido(pedido.getRequerimento());
			
			// Saving right after marking the request concluded keeps that state in the session
			// even if receipt generation below fails.
			pedido.saveCartInSession(context);
			
			//Gerar um comprovativo
			FlowActionResult<DocumentosFlow.CriaComprovativoRequerimentoResult> comprovativoResult;
			// The receipt is created after the commit; if it does not succeed the request stays
			// registered and the cart simply has no receipt.
			if ("A".equals(pedido.getPerfilActivo())){
				
				comprovativoResult = getDocumentosFlow().criaComprovativoRequerimento("A", pedido.getRequerimento(), pedido.getAluno().getId().getCodeCurso());
				
			}else{
				
				comprovativoResult = getDocumentosFlow().criaComprovativoRequerimento("D", pedido.getRequerimento(),null);
			}
			
			if (comprovativoResult.getResult() == FlowActionResults.SUCCESS) {			
				
				pedido.setComprovativo(comprovativoResult.getValue().getComprovativo());	
				
			}
			
			// Saves the cart again so that the receipt, when one was created, is also kept in the
			// session.
			pedido.saveCartInSession(context);
		}
		
		
		return null;
	}
}
