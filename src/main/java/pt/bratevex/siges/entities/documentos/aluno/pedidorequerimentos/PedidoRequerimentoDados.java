/*
 * Wizard stage that edits the free-text reason of the request held in the shared shopping cart. On
 * entering, the motivo parameter is filled from the cart so the form shows any reason saved
 * earlier. On submit it is written back to the cart, where the confirmation stage checks it.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.ShoppingCartRequerimento;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Dados do requerimento", service = "PedidoRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/pedidoRequerimentoDados.jsp") 
public class PedidoRequerimentoDados extends AbstractPedidoRequerimentos{
	
	@Parameter
	String motivo;
	
	@Override
	public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return ShoppingCartRequerimento.getInstance(context, siges);
	}
	
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {

		// Filled before super.wizardStepEnter so the view renders the value already stored.
		motivo = getShoppingCart().getRequerimento().getMotivo();
		
		return super.wizardStepEnter(context, currentStep);
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		// A null parameter leaves the stored reason untouched, while an empty string still
		// overwrites it.
		if (motivo!=null)
			getShoppingCart().getRequerimento().setMotivo(motivo);

		return null;
	}	
}
