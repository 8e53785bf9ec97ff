/*
 * Defines the payment step of the document-request wizard. It tells the page whether the fee is
 * generated when the request is registered, based on the documents configuration. It also lets the
 * page switch ATM payment on or off over AJAX, storing the choice on the cart's request and saving
 * the cart back to the session.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Pagamento",
		service = "PedidoDocumentosService"
)
@View (target = "documentosnet/aluno/documentos/pedidoPagamento.jsp")
public class PedidoDocumentosPagamento extends AbstractPedidoDocumentos {
	
	@Parameter
	Boolean pagamentoMB;
	
	
	
	// Returns false only when the configured fee moment equals 2L. A missing configuration, a null
	// moment or any other value gives true; for example, a moment of 1L returns true.
	public Boolean getGeraEmolumentoPedidoregisto() throws  DataSetException, SIGESException, RuleGroupException, TooManyContextParamsException, NetpaUserPreferencesException, MissingContextException, ConfigurationException{
		
		ConfigDocumentos configDocumentosObj = getConfigDocumentos();
		

		
		if(configDocumentosObj!=null && configDocumentosObj.getMomentoGeraEmol()!=null){ 
			if (configDocumentosObj.getMomentoGeraEmol() != null && configDocumentosObj.getMomentoGeraEmol().equals(2L)){
				return false;
			}
		
				return true;
			}
		
	return true;
		
	}
	

	@OnAJAX("modoPagamento")
	public Boolean mudarModoPagamento(IDIFContext context) throws Exception {
		
		
		// True is stored as "S" and false as "N", and the cart is saved right away so the choice
		// survives into later steps.
		getShoppingCart().getRequisicao().setPagamentoMb(pagamentoMB ? "S" : "N");
		getShoppingCart().saveCartInSession(context);
		
		return true;

	}
	
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep)
			throws Exception {
		
		// Adds nothing to the inherited step entry.
		return super.wizardStepEnter(context, currentStep);
	}
	
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		// Submitting this step does no processing of its own.
		return null;
	}
}
