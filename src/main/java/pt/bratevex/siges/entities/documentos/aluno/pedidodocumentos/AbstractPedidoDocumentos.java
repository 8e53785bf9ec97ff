/*
 * Serves as the shared base for the stages of a document-request wizard. It builds the wizard
 * definition (step list, buttons, read-only state) and decides which steps are accessible or
 * enabled from the documents in the shopping cart. On each step entry it publishes the cart totals
 * as stage results. Rule groups, the flow and the document configuration are created lazily on
 * first use and cached in fields. Financial conditions are cached both in a field and in the
 * session under a per-user key. The cart is obtained through ShoppingCartPedidos.getInstance on
 * every call, and both cancel and finish remove it from the session through endWizard.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import com.google.inject.Inject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ShoppingCartPedidos;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.model.rules.documentos.integrador.IPedidoDocumentoProcessor;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Each wizard stage extends this class and shares its step rules and cart helpers; all fields
 * below live for the lifetime of one stage instance.
 */
public abstract class AbstractPedidoDocumentos extends AbstractWizardStage {

	/**
	 * Injected student; getConfigDocumentos and getModoPortesPartilhadosAtivo reach the
	 * institution of the student's course through it.
	 */
	@InjectAluno
	protected AlunoUser			  aluno;



	/**
	 * Stays null until getCxaRules first runs, so read it through that getter and not directly.
	 */
	protected CXARules 		  cxaRules									   = null;

	@Inject
	protected IDEMManager		  demManager;
	/**
	 * Lazily filled by getDocumentosFlow; use the getter so the instance exists.
	 */
	protected DocumentosFlow	  documentosFlow							   = null;

	/**
	 * Lazily filled by getDocumentosRules, which getConfigDocumentos and
	 * getModoPortesPartilhadosAtivo depend on.
	 */
	protected DocumentosRules     documentosRules							   = null;
	@Inject
	protected IFlowManager        flowManager;
	/**
	 * Stage message bundle used for the wizard labels and for step titles looked up by the key
	 * stage id plus "WizTitle".
	 */
	@InjectMessages
	protected Map<String, String> messages;

	@Inject
	protected IRulesManager              rulesManager;
	@InjectSIGES
	protected ISIGESInstance             siges;
	/**
	 * Cache for getConfigDocumentos; it stays null while the course has no institution, so the
	 * lookup is retried on each call.
	 */
	ConfigDocumentos                     configDocumentos                         = null;
	/**
	 * First-level cache in front of the session attribute read by getCondicoesFinanceirasUser.
	 */
	private CondicoesFinanceiras         condicoesFinanceirasUser                 = null;
	/**
	 * Resolved from the IoC registry when the stage object is created, and exposed to subclasses
	 * through getPedidoDocumentoProcessors.
	 */
	private List<IPedidoDocumentoProcessor> pedidoDocumentoProcessors = DIFIoCRegistry.getRegistry().getImplementations(IPedidoDocumentoProcessor.class);

	@Override
	protected ViewObject cancel(IDIFContext context, int currentStep) throws ConfigurationException {
		// The cart is removed before delegating, so a new wizard run does not start with the items
		// of a cancelled request.
		endWizard(context);
		return super.cancel(context, currentStep);
	}

	private void endWizard(IDIFContext context) {
		ShoppingCartPedidos.deleteFromSession(context);
	}

	/**
	 * Clears the cart the same way as cancel and then returns the view produced by the superclass
	 * cancel.
	 */
	protected ViewObject finish(IDIFContext context, int currentStep) throws ConfigurationException {
		endWizard(context);
		return super.cancel(context, currentStep);
	}

	/**
	 * Lookup order is field, then the session attribute named by the simple class name plus the
	 * user's session suffix, then the CXA rules for an AlunoUser built from the context. If the
	 * rule fails, null is returned and nothing is cached, so the next call tries the rules again.
	 */
	public CondicoesFinanceiras getCondicoesFinanceirasUser() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,
	SIGESException, DataSetException, TooManyContextParamsException, MissingContextException, RuleGroupException, ConfigurationException {
		if (condicoesFinanceirasUser == null) {
			condicoesFinanceirasUser = (CondicoesFinanceiras) context.getSession().getAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context));

			if (condicoesFinanceirasUser == null) {
				AlunoUser alunoUser = new AlunoUser(context);
				RuleResult<CondicoesFinanceiras> ruleResult = getCxaRules().getCondicoesFinanceiras(alunoUser.getAluno());
				if (ruleResult.isSuccess()) {
					condicoesFinanceirasUser = ruleResult.getResult();
					context.getSession().addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), condicoesFinanceirasUser);
				}
			}
		}
		return condicoesFinanceirasUser;
	}

	protected ConfigDocumentos getConfigDocumentos() throws NetpaUserPreferencesException, SIGESException, ConfigurationException, MissingContextException, RuleGroupException,
	TooManyContextParamsException, DataSetException {

		// Only computed when the student's course has an institution; the configuration is fetched
		// by that institution's code.
		if (configDocumentos == null && aluno.getAluno().getCursos().getTableInstituic() != null) {
			configDocumentos = getDocumentosRules().getConfigDocumentos(aluno.getAluno().getCursos().getTableInstituic().getCodeInstituic());
		}

		return configDocumentos;
	}

	public CXARules getCxaRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (cxaRules == null) {
			// The rule group is bound to the injected SIGES instance and kept for later calls on
			// this stage.
			cxaRules = rulesManager.getRuleGroupInstance(CXARules.class, getSiges());
		}
		return cxaRules;
	}

	public IDEMManager getDemManager() {
		return demManager;
	}

	/**
	 * Builds an HTML list of the titles of cart documents whose VALIDAR_PEDIDO attribute equals
	 * "S"; an empty cart or no match yields just "<ul></ul>".
	 */
	public String getDocumentosComValidacao() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException,
	TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<ul>");

		for (GenericBeanAttributes bean : getShoppingCart().getDocumentos().query().asList()) {
			if ("S".equals(bean.getAttributeAsString("VALIDAR_PEDIDO"))) {
				buffer.append("<li>- " + bean.getAttributeAsString("TITULO") + "</li>");
			}
		}
		buffer.append("</ul>");
		return buffer.toString();
	}

	public DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
		if (documentosFlow == null) {
			// The flow is created once per stage object from the SIGES instance, the context and
			// the "cd_funcionario" parameter.
			documentosFlow = DocumentosFlow.getInstance(siges, context, "cd_funcionario");
		}
		return documentosFlow;
	}

	public DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (documentosRules == null) {
			documentosRules = DocumentosRules.getInstance(getSiges(), context, "");
		}
		return documentosRules;
	}

	public IFlowManager getFlowManager() {
		return flowManager;
	}

	/**
	 * Uses the same VALIDAR_PEDIDO test as getDocumentosComValidacao, so it is true exactly when
	 * that list has at least one item; an empty cart gives false.
	 */
	public boolean getHasDocumentosComValidacao() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException,
	NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {

		boolean hasValidacao = false;

		for (GenericBeanAttributes bean : getShoppingCart().getDocumentos().query().asList()) {
			hasValidacao = hasValidacao || "S".equals(bean.getAttributeAsString("VALIDAR_PEDIDO"));
		}

		return hasValidacao;
	}

	public String getHelpTextBody() throws IOException {
		// The template path is built from the lowercased stage id; for stage
		// "PedidoDocumentosCompra" it reads templates/helppedidodocumentoscompra.html.
		return TemplateUtils.getTemplateContent("templates/help" + context.getStage().toLowerCase() + ".html", null).toString();
	}

	public boolean getModoPortesPartilhadosAtivo() throws TooManyContextParamsException,
	MissingContextException,
	DataSetException,
	RuleGroupException,
	NetpaUserPreferencesException,
	SIGESException,
	ConfigurationException {
		// The shared-postage mode is decided per institution, keyed by the id of the student's
		// course institution.
		return getDocumentosRules().isModoPortesPartilhadosAtivo(aluno.getAluno().getCursos().getTableInstituicId());
	}

	protected List<IPedidoDocumentoProcessor> getPedidoDocumentoProcessors() {
		return pedidoDocumentoProcessors;
	}

	public IRulesManager getRulesManager() {
		return rulesManager;
	}

	public ShoppingCartPedidos getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException,
	NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		// Called again on each use, including inside loops and in the wizard rules below, instead
		// of being held in a field.
		return ShoppingCartPedidos.getInstance(context, getSiges());
	}

	public BigDecimal getShoppingCartValorTotal() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException,
	TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return getShoppingCart().getValorTotal(context);
	}

	public ISIGESInstance getSiges() {
		return siges;
	}

	/**
	 * The AJAX handler "valorTotal" returns two strings: the number of documents in the cart and
	 * the total with two decimals and a dot separator. For example, three documents totalling 12.5
	 * give ["3", "12.50"].
	 */
	@OnAJAX(value = "valorTotal")
	public List<String> getValorTotal() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException,
	TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, NumberFormatException, ConfigurationException {
		DecimalFormat df = new DecimalFormat("0.00");
		List<String> result = new ArrayList<String>();

		result.add(String.valueOf(getShoppingCart().getDocumentos().size()));
		// DecimalFormat follows the default locale, so a locale with a decimal comma would produce
		// "12,50"; the replace turns that into "12.50".
		result.add(df.format(getShoppingCart().getValorTotal(context)).replace(',', '.'));

		return result;
	}

	protected WizardDefinition initializeWizardDefinition(WizardDefinition def) throws ConfigurationException {

		// The same name is passed to getWizardActiveStepNumber below to read the active step from
		// the request.
		def.setName("wizPedidosDocumentos");
		def.setTitle("");
		def.setDescription(messages.get("tituloWizard"));
		def.setHasIndexPage(false);
		def.setIndexLayout("top");
		def.setShowIndex(true);
		def.setShowCancel(true);
		def.setShowFinish(false);
		def.setShowExit(true);
		def.setShowProgress(false);

		// The wizard is read-only once the cart's request is concluded; if the cart cannot be
		// read, it falls back to read-only.
		try {
			ShoppingCartPedidos sc = getShoppingCart();
			def.setReadonly(sc.isPedidoConcluido());
		} catch (Exception e) {
			def.setReadonly(true);
			e.printStackTrace();
		}

		def.setCustomMessagePrevious(messages.get("previous"));
		def.setCustomMessageNext(messages.get("next"));
		def.setCustomMessageExit(messages.get("finish"));
		List<WizardStepItem> steps = new ArrayList<WizardStepItem>();
		// lets create the steps
		ArrayList<String> wizardStages = new ArrayList<String>();

		// Step order is selection, purchase, optional payment, confirmation and proof. Stage ids
		// are lowercased simple class names, the same form that isStepAccessible, isStepEnabled
		// and wizardStepSubmit compare against.
		wizardStages.add(PedidoDocumentosSeleccaoDocs.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoDocumentosCompra.class.getSimpleName().toLowerCase());

		// The payment step is added only when the reference mode equals "A". The wizard then has
		// five steps instead of four, which shifts the step numbers of confirmation and proof.
		if ("A".equals(DocumentosConfiguration.getInstance().getModoRefMb())) {
			wizardStages.add(PedidoDocumentosPagamento.class.getSimpleName().toLowerCase());
		}
		wizardStages.add(PedidoDocumentosConfirmacao.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoDocumentosComprovativo.class.getSimpleName().toLowerCase());

		for (String stageId : wizardStages) {
			IStage stage = demManager.getStage(stageId);
			// The step title comes from the message "<stage id>WizTitle", and nvl falls back to
			// the stage name when that message is missing.
			WizardStepItem step = new WizardStepItem(StringUtils.nvl(messages.get(stage.getID() + "WizTitle"), stage.getName()), stage.getName(), stage.getID(), true, true, true);
			steps.add(step);
		}

		def.setItems(steps);
		// Steps are numbered from 1. With five steps, Previous is hidden only on step 5, and step
		// 4 gets the submit mask text shown while the request is registered.
		int activeStep = WizardDefinition.getWizardActiveStepNumber(context.getRequest(), def.getName(), def.getHasIndexPage(), true, def);
		def.setShowPrevious(activeStep != steps.size());
		if (activeStep == steps.size() - 1) {
			def.setSubmitMaskText(messages.get("aRegistarPedido"));
		}

		try {
			ShoppingCartPedidos sc = getShoppingCart();
			// This replaces the earlier setShowExit(true), so Exit appears only after the request
			// is concluded; if the cart cannot be read, the earlier true remains.
			def.setShowExit(sc.isPedidoConcluido());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;

	}

	/*
	 * A Step is accessible in the WIZARD if the previous step is completed.
	 */
	@Override
	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {
		// stepNumber starts at 1, hence the index stepNumber - 1 into the step items.
		String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();

		try {

			// steps after the second require every requested document to be fully filled in
			if (stepNumber > 2) {

				// One incomplete document is enough to block every step after the second. That
				// covers an empty delivery mode when one is required, template context "L" without
				// an academic year, and urgency without an urgency fee when that is required. It
				// also covers a "S" custom validation that has a validation message.
				for (GenericBeanAttributes generic : getShoppingCart().getDocumentos().query().asList()) {

					if (DocumentosConfiguration.getInstance().getObrigaPreenchimentoModoEntrega() && StringUtils.isEmpty(generic.getAttributeAsString("modoentrega"))) {
						return false;
					}
					if ("L".equals(generic.getAttributeAsString("CONTEXTO_TEMPLATE")) && (StringUtils.isEmpty(generic.getAttributeAsString("ANOLECTIVO")))) {
						return false;
					}
					// URGENCIA holds the text "true" for urgent documents, which is why it is
					// compared with Boolean.TRUE.toString().
					if (DocumentosConfiguration.getInstance().getUrgenciaObrigaPreenchimentoTaxaUrgencia())
						if (Boolean.TRUE.toString().equals(generic.getAttributeAsString("URGENCIA"))
								&& StringUtils.isBlank(generic.getAttributeAsString("TAXAURGENCIA")))
							return false;
					if ("S".equals(generic.getAttributeAsString("VALIDACAO_PERSONALIZADA"))
							&& StringUtils.isNotBlank(generic.getAttributeAsString("MSG_VALIDACAO_PEDIDO_DOCUMENTO")))
						return false;

				}

			}

			// The proof step is open only for a concluded request, whatever the superclass would
			// decide.
			if (currentStage.equals(PedidoDocumentosComprovativo.class.getSimpleName().toLowerCase())) {
				return getShoppingCart().isPedidoConcluido();
			}

			// steps after the first cannot be accessed while the shopping cart is empty
			if (stepNumber > 1) {
				// For every step after the first, the cart size alone decides and the superclass
				// is not consulted; only step 1, or a failure above, reaches the superclass check.
				return getShoppingCart().getDocumentos().size() > 0;
			}
		} catch (Exception e) {
			// The exception is printed and the decision falls through to the superclass rule.
			e.printStackTrace();
		}

		return super.isStepAccessible(stepNumber);
	}

	/*
	 * A Step in the WIZARD is enabled or disabled.
	 */
	@Override
	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();
		try {
			// The payment step is enabled only for a positive cart total; a total of 0.00 disables
			// it, and all other steps defer to the superclass.
			if (currentStage.equals(PedidoDocumentosPagamento.class.getSimpleName().toLowerCase())) { return getShoppingCart().getValorTotal(context).compareTo(BigDecimal.ZERO) > 0; }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.isStepEnabled(stepNumber);
	}

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {

		DecimalFormat df = new DecimalFormat("0.00");

		// These stage results let the views show the document count and total on every step.
		context.addStageResult("total", getShoppingCart().getDocumentos().size());
		context.addStageResult("valor", df.format(getShoppingCart().getValorTotal(context)).replace(',', '.'));

		BigDecimal portes = getShoppingCart().getValorTotalPortes(context);
		// Postage results are added only when positive, so a view can test whether "portes" or
		// "portesPartilhados" are present before showing them.
		if (portes.doubleValue() > 0) {
			context.addStageResult("portes", df.format(portes).replace(',', '.'));
		}

		BigDecimal portesPartilhados = getShoppingCart().getValorTotalPortesPartilhados(context);
		if (portesPartilhados.doubleValue() > 0) {
			context.addStageResult("portesPartilhados", df.format(portesPartilhados).replace(',', '.'));
		}

		return super.wizardStepEnter(context, currentStep);
	}

	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		// Maps the 1-based current step to its stage id in the wizard definition.
		String currentStage = getWizardDefinition().getItems().get(currentStep - 1).getStageId();

		if (currentStage.equals(PedidoDocumentosCompra.class.getSimpleName().toLowerCase())) {
			errors.addParameterError("ANOLECTIVO", new ParameterError("errorororr", ParameterErrorType.MISSING));
			context.redirectTo(PedidoDocumentosCompra.class.getSimpleName().toLowerCase());
		}

		return null;
	}
}
