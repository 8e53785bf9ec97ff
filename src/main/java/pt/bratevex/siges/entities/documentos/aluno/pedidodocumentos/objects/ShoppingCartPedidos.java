/*
 * Keeps one document-request shopping cart per user session. The cart is stored under a key made
 * of a fixed name plus the user-preferences session suffix. getInstance reads the cart from the
 * session, discards it when impersonation makes it unsuitable, and otherwise builds a new cart. A
 * new cart is wired with the cash and document rule groups and the student's financial conditions,
 * then stored. Adding, removing and totalling delegate to the inherited cart logic; the totals
 * decide on each call whether delivery charges count. saveCartInSession writes the cart back under
 * the same key that getInstance reads.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFResponse;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.PedidoDocumentosCompra;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.rules.documentos.shoppingcarts.documentos.AbstractShoppingCartPedidos;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartPedidoConcluidoException;
import pt.bratevex.siges.model.rules.documentos.shoppingcarts.documentos.TipoCalculo;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.SIGESImpersonate;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Carrinho de compras que contem os documentos associados a um pedido de compra
 * 
 *
 */
public class ShoppingCartPedidos extends AbstractShoppingCartPedidos {

	/**
	 * Base of the session attribute name. Every read and write appends
	 * NetpaUserPreferences.getSessionSuffix(context), so carts stored under different suffixes
	 * stay apart.
	 */
	public static final String SHOPPING_CART_SESSION_ID = "PedidosDocumentoShoppingCart";

	/**
	 * Cria uma nova instância do Shopping Cart para o aluno indicado
	 * 
	 * @param siges
	 */
	public ShoppingCartPedidos(ISIGESInstance siges, Alunos aluno) {
		super(siges, aluno);
	}

	/**
	 * Clears the cart by storing null under the suffixed key, and does nothing when the context
	 * has no session.
	 */
	public static void deleteFromSession(IDIFContext context) {
		if (context.getSession() != null)
			context.getSession().addAttribute(SHOPPING_CART_SESSION_ID + NetpaUserPreferences.getSessionSuffix(context), null);
	}

	/**
	 * Returns the cart held in the session, or builds, configures and stores a new one when there
	 * is none or the stored one must be dropped.
	 */
	public static ShoppingCartPedidos getInstance(IDIFContext context, ISIGESInstance siges) throws HibernateException, IdentityManagerException,
			InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, DataSetException, RuleGroupException,
			SIGESException, TooManyContextParamsException, ConfigurationException {

		ShoppingCartPedidos instance = null;
		if (context.getSession() != null)
			instance = (ShoppingCartPedidos) context.getSession().getAttribute(SHOPPING_CART_SESSION_ID + NetpaUserPreferences.getSessionSuffix(context));

		// The cart is dropped in two cases: it belongs to a student other than the one being
		// impersonated, or impersonation is active and no cart was stored. Both cases also clear
		// the cached financial conditions, so they are fetched again for the current student
		// instead of being reused.
		if ((instance != null && SIGESImpersonate.isImpersonatedAluno(context.getSession()) && !instance.getAluno().getIdAluno().equals(SIGESImpersonate
				.getImpersonatedAluno(context.getSession()).getIdAluno())) || (instance == null && SIGESImpersonate.isImpersonatedAluno(context.getSession()))) {

			context.getSession().addAttribute(SHOPPING_CART_SESSION_ID + NetpaUserPreferences.getSessionSuffix(context), null);
			context.getSession().addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), null);
			instance = null;
		}

		if (instance == null) {
			AlunoUser alunoUser = new AlunoUser(context);

			instance = new ShoppingCartPedidos(siges, alunoUser.getAluno());
			IRulesManager rulesManager = DIFIoCRegistry.getRegistry().getImplementation(IRulesManager.class);
			instance.setCxaRules(rulesManager.getRuleGroupInstance(CXARules.class, siges));
			instance.setDocumentosRules(DocumentosRules.getInstance(siges, context, ""));

			// Financial conditions are cached in the session under the class simple name plus the
			// suffix, and a cached value is reused. Otherwise they are fetched through the CXA
			// rules and cached only if the rule succeeds. On failure the cart gets null here, and
			// the next new cart tries the lookup again.
			CondicoesFinanceiras condicoesFinanceirasUser = (CondicoesFinanceiras) context.getSession()
					.getAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context));

			if (condicoesFinanceirasUser == null) {
				RuleResult<CondicoesFinanceiras> ruleResult = instance.getCxaRules().getCondicoesFinanceiras(alunoUser.getAluno());

				if (ruleResult.isSuccess()) {
					condicoesFinanceirasUser = ruleResult.getResult();
					context.getSession()
							.addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), condicoesFinanceirasUser);
				}
			}

			instance.setCondicoesFinanceirasUser(condicoesFinanceirasUser);
			instance.setAluno(alunoUser.getAluno());
			// Storing the new cart lets later requests in the same session reuse it instead of
			// rebuilding it.
			context.getSession().addAttribute(SHOPPING_CART_SESSION_ID + NetpaUserPreferences.getSessionSuffix(context), instance);
		}

		return instance;
	}

	/**
	 * Associa um documento e valor ao carrinho de compras dos pedidos de
	 * documentos
	 * 
	 * @param codeDocumento
	 *            id do documento
	 * @param codeCurso
	 *            id do curso
	 * @param codeAluno
	 *            id do aluno
	 * @param ciclo
	 *            o ciclo de estudos do aluno
	 * @param showOnlyPublicos
	 * @throws DataSetException
	 *             Signals an exception related to DataSet operations
	 * @throws ShoppingCartException
	 */
	public ShoppingCartPedidos addDocumentoToShoppingCartPedidos(Long codeDocumento, Long codeCurso, Long codeAluno, Long ciclo, boolean showOnlyPublicos)
			throws DataSetException, ShoppingCartException {

		// Returns this so that add and remove calls can be chained.
		super.addDocumento(codeDocumento, codeCurso, codeAluno, ciclo, showOnlyPublicos);
		return this;
	}

	/**
	 * Associa um documento e valor ao carrinho de compras dos pedidos de
	 * documentos
	 * 
	 * @param documento
	 *            id do documento
	 * @param codeCurso
	 *            id do curso
	 * @param codeAluno
	 *            id do aluno
	 * @param ciclo
	 *            o ciclo de estudos do aluno
	 * @param showOnlyPublicos
	 * @throws DataSetException
	 *             Signals an exception related to DataSet operations
	 * @throws ShoppingCartException
	 */
	public ShoppingCartPedidos addDocumentoToShoppingCartPedidos(TableDocumentos documento, Long codeCurso, Long codeAluno, Long ciclo, boolean showOnlyPublicos)
			throws DataSetException, ShoppingCartException {

		super.addDocumento(documento.getCodeDocumento(), codeCurso, codeAluno, ciclo, showOnlyPublicos);
		return this;
	}

	/**
	 * Picks the stage that decides the page. The request attribute "originalRequest" holds the
	 * servlet request; if it carries a "mainResponseObject", that response's stage is used.
	 * Otherwise the current context's stage is used, so an included stage is judged by its
	 * enclosing main stage.
	 */
	private IStageInstance getMainStageInstance(IDIFContext context) {
		HttpServletRequest httpRequest = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
		IDIFResponse mainResponse = (IDIFResponse) httpRequest.getAttribute("mainResponseObject");

		return (mainResponse == null) ? context.getStageInstance() : mainResponse.getStageInstance();
	}

	/**
	 * The three public totals differ only in the TipoCalculo passed on.
	 */
	public BigDecimal getValorTotal(IDIFContext context) throws NumberFormatException, DataSetException {
		return getValoresTotal(context, TipoCalculo.Total);
	}

	public BigDecimal getValorTotalPortes(IDIFContext context) throws NumberFormatException, DataSetException {
		return getValoresTotal(context, TipoCalculo.Portes);
	}

	public BigDecimal getValorTotalPortesPartilhados(IDIFContext context) throws NumberFormatException, DataSetException {
		return getValoresTotal(context, TipoCalculo.PortesPartilhados);
	}

	private BigDecimal getValoresTotal(IDIFContext context, TipoCalculo whatToReturn) throws NumberFormatException, DataSetException {

		IStageInstance mainStageInstance = getMainStageInstance(context);

		// Delivery charges are counted unless shared-delivery mode is on for the institution and
		// the main stage ID matches the PedidoDocumentosCompra class simple name
		// (case-insensitive). Example: with shared mode on and main stage "PedidoDocumentosCompra"
		// the flag is false. With shared mode off it is true whatever the stage.
		boolean contabilizaPortes = (documentosRules.isModoPortesPartilhadosAtivo(getCodeInstituic())
				&& !PedidoDocumentosCompra.class.getSimpleName().equalsIgnoreCase(mainStageInstance.getID()))
				|| (!documentosRules.isModoPortesPartilhadosAtivo(getCodeInstituic()));

		return super.getValoresTotal(contabilizaPortes, whatToReturn);
	}

	public ShoppingCartPedidos removeDocumentoShoppingCartPedidos(TableDocumentos documento) throws ShoppingCartPedidoConcluidoException, DataSetException {
		return removeDocumentoShoppingCartPedidos(documento.getCodeDocumento());
	}

	/**
	 * Removal goes through the inherited removeDocumento, which declares
	 * ShoppingCartPedidoConcluidoException.
	 */
	public ShoppingCartPedidos removeDocumentoShoppingCartPedidos(Long codigoDocumento) throws ShoppingCartPedidoConcluidoException, DataSetException {

		super.removeDocumento(codigoDocumento);
		return this;
	}

	/**
	 * Stores this cart under the same suffixed key that getInstance reads.
	 */
	public void saveCartInSession(IDIFContext context) {
		context.getSession().addAttribute(SHOPPING_CART_SESSION_ID + NetpaUserPreferences.getSessionSuffix(context), this);
	}

}
