/*
 * Publishes a summary of the session request cart for the cart-items view: the number of
 * documents, the total value as text with two decimals, the cycle and the student types. The
 * framework injects the context and the SIGES instance, and both must be set before execute runs,
 * because each cart lookup passes them to ShoppingCartPedidos.getInstance.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import java.text.DecimalFormat;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ShoppingCartPedidos;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Resumo Pedido", service="PedidoDocumentosService")
@View(target="documentosnet/aluno/documentos/itensCarroCompras.jsp")
public class ShopingCartPedidosTotais {
	@Context
	protected IDIFContext context;

	@InjectSIGES
	protected ISIGESInstance siges;

	public ShopingCartPedidosTotais() {
		super();
	}

	@Execute
	public void execute() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		// Format String
		DecimalFormat df = new DecimalFormat("0.00");

		// total is a count of documents, not a money amount; the amount goes into valor.
		context.addStageResult("total", getShoppingCart().getDocumentos().size());
		// The value is computed with the request context, so it can differ between requests for
		// the same cart.
		context.addStageResult("valor", df.format(getShoppingCart().getValorTotal(context)).replace(',','.'));
		context.addStageResult("ciclo", getShoppingCart().getCiclo());
		context.addStageResult("tiposAluno", getShoppingCart().getTiposAluno());
	}

	/**
	 * Each call resolves the cart again from the context and SIGES instance; execute makes four
	 * such calls.
	 */
	public ShoppingCartPedidos getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return ShoppingCartPedidos.getInstance(context, siges);
	}
}
