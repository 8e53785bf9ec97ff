/*
 * Runs the confirmation step of the document-request wizard: it lists the cart's documents as a
 * grid over AJAX and, on submit, turns the cart into a stored request. Submit works inside one
 * session transaction. If the student has no current account it creates one, but stops if an
 * existing, closed account is found. It then calls the documents flow to create the request and
 * commits. After the commit it marks the cart as concluded, runs each registered request
 * processor, creates ATM payment references when the sibsoppapplication application is registered,
 * and attaches a receipt.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import java.util.ArrayList;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.DescricaoDocumentoCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ShoppingCartPedidos;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ValorAcrescidoDocumentoCalc;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.integrador.IPedidoDocumentoProcessor;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Confirmação",
		service = "PedidoDocumentosService"
)
@View (target = "documentosnet/aluno/documentos/pedidoConfirmacao.jsp")
public class PedidoDocumentosConfirmacao extends AbstractPedidoDocumentos {

	@OnAJAX("docList")
	public IJSONResponse listaDocumentos(IDIFContext context) throws HibernateException,
			TooManyContextParamsException, MissingContextException, IdentityManagerException,
			NetpaUserPreferencesException, InternalFrameworkException, RuleGroupException, SIGESException,
			DataSetException, ConfigurationException {

		// Column order of the grid sent to the page.
		String[] fields = {"TITULO", "VALOR_TOTAL_DESC", "V_URGENCIA", "OBSERVACOES"};

		ListDataSet<GenericBeanAttributes> docs = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "CD_DOCUMENTO");
		// Copies the cart's current documents into a new list, with rows keyed by CD_DOCUMENTO.
		docs.setData(new ArrayList<GenericBeanAttributes>(getShoppingCart().getDocumentos().query().asList()));

		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(docs, fields);

		// TITULO is replaced by a calculated description that depends on the institution of the
		// student's course, and the default sort below orders rows by this calculated title.
		response.addCalculatedField("TITULO",new DescricaoDocumentoCalc(getSiges(), messages, getDocumentosRules(), aluno.getAluno().getCursos().getTableInstituicId()));
		response.addCalculatedField("VALOR_ACRESCIDO_CALC",		new ValorAcrescidoDocumentoCalc(getSiges(), messages, getDocumentosRules(), aluno.getAluno().getCursos().getTableInstituicId()));

		response.addDefaultSort(new Sort(SortMode.ASCENDING, "TITULO"));

		return response;

	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		ShoppingCartPedidos cart = getShoppingCart();

		// Once the cart is marked concluded at the end of a successful submit, later submits skip
		// all of this and only return null, so the request is not created twice.
		if (!cart.isPedidoConcluido()) {
			// The transaction begun here must be ended on every path, so each early return below
			// rolls back first.
			siges.getSession().beginTransaction();

			if (getCondicoesFinanceirasUser().getContaCorrenteID() == null) {
				
				//verifica se o aluno ja tem uma conta corrente (nesse caso está fechada)
				Query<Contascorrentes> existeContaQuery = Contascorrentes
						.getDataSetInstance()
						.query()
						.equals(Contascorrentes.FK().alunos().id().CODECURSO(),
								cart.getAluno().getId().getCodeCurso().toString())
						.equals(Contascorrentes.FK().alunos().id().CODEALUNO(),
								cart.getAluno().getId().getCodeAluno().toString());
				
				
				// Any row for this course and student pair means an account already exists, so a
				// new one is not created and the step stops with a warning.
				if(existeContaQuery.count() != 0L){
					
					siges.getSession().getTransaction().rollback();
					context.addResultMessage("warn","Conta corrente fechada", "Não é possível prosseguir porque tem conta corrente fechada, o que impede o débito do valor da requisição." +
							"<br/>" + "Por favor contacte os serviços para esclarecer o sucedido.");
				
					return null;
				}
				
				
				
				// The new account's id is loaded and linked to the request so that the flow call
				// below creates the request against it.
				RuleResult<Long> result = getCxaRules().criaContaCorrenteAluno(cart.getAluno().getId().getCodeCurso(), cart.getAluno().getId().getCodeAluno());
				
				if (!result.isSuccess()) {
					siges.getSession().getTransaction().rollback();
					context.addResultMessage("warn", "Erro na criação da conta corrente", "Não foi possível criar uma conta corrente para o aluno");
					return null;
				}
				
				Long contaCorrenteID = result.getResult();
				
				Contascorrentes contaCorrente = siges.getCXA().getContascorrentesDataSet().get(contaCorrenteID.toString());
				
				getCondicoesFinanceirasUser().setContaCorrenteID(contaCorrenteID);
				
				cart.getRequisicao().setContascorrentes(contaCorrente);
			}
			
			FlowActionResult<DocumentosFlow.CriarPedidoDocumentos> result = getDocumentosFlow().criarPedidoDocumentos(cart.getRequisicao(),  
					cart.getRequisicoesDocumentos(), aluno.getAluno());

			// Rolls back only while the transaction is still active. A warning is shown only when
			// the flow reports an exception; otherwise the step just returns null.
			if (result.getResult() != FlowActionResults.SUCCESS) {
				if (siges.getSession().getTransaction().isActive()) {
					siges.getSession().getTransaction().rollback();
				}
				
				if(result.getException() != null){
					context.addResultMessage("warn", messages.get("aviso"), result.getException().getMessage(), true);
				}

				return null;
			}

			//commit da transaçao
			try {
				// If the commit fails, it rolls back and rethrows, and the cart stays unconcluded
				// so the user can submit again.
				siges.getSession().getTransaction().commit();
			
			} catch (HibernateException e) {
				siges.getSession().getTransaction().rollback();
				throw e;
			}

			// Marks the cart concluded with the created request and requisitions, and saves it to
			// the session before the processors run. An error in a later step therefore leaves the
			// cart concluded.
			cart.setPedidoConcluido(result.getValue().getPedido(), result.getValue().getRequisicoes());
			
			cart.saveCartInSession(context);
			
			for (IPedidoDocumentoProcessor pedidoDocumentoProcessor : getPedidoDocumentoProcessors()) {
				// Each processor receives the cart's cycle and the whole flow result for the new
				// request.
				pedidoDocumentoProcessor.finalizaPedidoDocumento(context, cart.getCiclo(), result.getValue());
			}
			
			AlunoUser alunoUser = new AlunoUser(context);

			/* Inicio da integração SIBS
			 * Cria referência multibanco de imediato caso a app sibsoppapplication esteja registada.
			 * */

			try {
			// Any exception while creating references is printed and ignored, so the committed
			// request stands without them.
			IRegistrationManager registrationManager = (IRegistrationManager) DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);

			if (result.getResult().equals(FlowActionResults.SUCCESS) && 
					registrationManager.isApplicationRegistered("sibsoppapplication"))
			{
				//cria as ref mb ao criar o pedido
					CXARules.getInstance(siges).processarPedidosCriaReferenciasMBRealTimeSIBS(alunoUser.getAluno().getId().getCodeCurso(), 
							alunoUser.getAluno().getId().getCodeAluno());
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			/* Fim da integração SIBS*/

			FlowActionResult<DocumentosFlow.CriaComprovativoResult> comprovativoResult = getDocumentosFlow().criaComprovativo(cart.getRequisicao(), 
					new Long(alunoUser.getAluno().getCursos().getCodeCurso().longValue()), 
					getCondicoesFinanceirasUser().getValorIsencao(), getCondicoesFinanceirasUser().getPercentagemIsencao(), alunoUser.getAluno());

			// If the receipt flow does not succeed, the cart simply has no receipt and the step
			// still ends normally.
			if (comprovativoResult.getResult() == FlowActionResults.SUCCESS) {
				cart.setComprovativo(comprovativoResult.getValue().getPedido(), comprovativoResult.getValue().getComprovativo());
			}

			// Saved again so that the receipt attached above is kept in the session.
			cart.saveCartInSession(context);

		
		}

		return null;
	}

}
