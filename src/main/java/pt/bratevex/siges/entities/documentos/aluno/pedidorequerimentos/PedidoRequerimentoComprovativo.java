/*
 * Last wizard step, which shows the receipt for the registered request. getComprovativo serves the
 * receipt document from the cart. getConsultaRequerimentosParameters builds a query string from
 * the request's business process type and instance ids. It also copies each non-blank id into the
 * matching field and into the stage results. getShoppingCart is overridden to pass the siges field
 * directly.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.ShoppingCartRequerimento;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Comprovativo", service = "PedidoRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/pedidoRequerimentoComprovativo.jsp")
public class PedidoRequerimentoComprovativo extends AbstractPedidoRequerimentos {
	
	/**
	 * Registered as the document named "comprovativo"; the cart itself produces the response.
	 */
	@OnDocument("comprovativo")
	public IDocumentResponse getComprovativo() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException{
		return getShoppingCart().getComprovativo();
	}
	
	/*****************************************************************************************************
	 *** DEFINE CUSTOM METHODS
	 * @throws MissingContextException 
	 * @throws InternalFrameworkException 
	 * @throws DataSetException 
	 * @throws IdentityManagerException 
	 * @throws NetpaUserPreferencesException 
	 * @throws RuleGroupException 
	 * @throws TooManyContextParamsException 
	 * @throws SIGESException 
	 * @throws ConfigurationException 
	 *****************************************************************************************************/

	public String getConsultaRequerimentosParameters() throws MissingContextException, InternalFrameworkException, NetpaUserPreferencesException, DataSetException, ConfigurationException, IdentityManagerException, TooManyContextParamsException, RuleGroupException, SIGESException {
		
		String params = "";
		
		ShoppingCartRequerimento shoppingCartRequerimento = getShoppingCart();
		Requerimento requerimento = null;
		// Both ids start empty rather than null, so a missing cart or request leaves both blank
		// and the method returns "".
		String businessProcessTypeID = "";
		String businessProcessInstanceID = "";
		
		if (shoppingCartRequerimento != null) {
			requerimento = shoppingCartRequerimento.getRequerimento();
			if (requerimento != null) {
				businessProcessTypeID = requerimento.getBusinessProcessType();
				businessProcessInstanceID = requerimento.getBusinessProcessInstance();
			}
		}
		
		if (StringUtils.isNotBlank(businessProcessTypeID)) {

			// params is always empty at this point, so the type id is never preceded by "&".
			if (StringUtils.isNotBlank(params)) {
				params += "&";
			}

			params += "businessprocesstypeid=" + businessProcessTypeID;

			// Besides the query text, the type id goes into the inherited request field and into
			// stage results under "businessProcessTypeID".
			this.businessProcessTypeID = businessProcessTypeID;
			context.getStageResults().put("businessProcessTypeID", businessProcessTypeID);
		}

		if (StringUtils.isNotBlank(businessProcessInstanceID)) {

			if (StringUtils.isNotBlank(params)) {
				params += "&";
			}
			params += "businessprocessinstanceid=" + businessProcessInstanceID;
		
			this.businessProcessInstanceID = businessProcessInstanceID;
			// The instance id is stored the same way, under "businessProcessInstanceID".
			context.getStageResults().put("businessProcessInstanceID", businessProcessInstanceID);
		}
		
		return params;
	}
	
	@Override
	public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		// Same lookup as the inherited getter, except that it reads the siges field instead of
		// calling getSiges().
		return ShoppingCartRequerimento.getInstance(this.context, siges);
	}
	
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return super.wizardStepEnter(context, currentStep);
	}

}
