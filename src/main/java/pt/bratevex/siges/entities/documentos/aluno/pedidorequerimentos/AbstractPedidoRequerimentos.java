/*
 * Base stage for a five-step student request wizard (Escolha, Dados, Documentos, Confirmacao,
 * Comprovativo). initializeWizardDefinition builds the step list and button settings, and
 * isStepAccessible and isStepEnabled decide which steps can be used. All of these read the request
 * cart, which getShoppingCart fetches again on every call using the context and the SIGES
 * instance. Cancel and finish share endWizard, which reads the business process ids from the cart,
 * removes the cart from the session and redirects back to the Escolha stage with those ids as
 * query parameters. Rule and flow groups are built on first use and then kept in fields.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.ShoppingCartRequerimento;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractPedidoRequerimentos extends AbstractWizardStage {

	/**
	 * Filled from the request under this id; PedidoRequerimentoComprovativo also writes to this
	 * field and to the type id field below.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST, id = "businessprocessinstanceid")
	protected String		businessProcessInstanceID;
	
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST, id = "businessprocesstypeid")
	protected String		businessProcessTypeID;

	@Inject
	protected IFlowManager	flowManager;

	/**
	 * Tied to the form named "wizPedidoRequerimento", the same name that
	 * initializeWizardDefinition gives the wizard.
	 */
	@Parameter(linkToForm = "wizPedidoRequerimento")
	protected String		hiddenParam;

	@Inject
	protected IRulesManager rulesManager;
	
	@InjectAluno
	AlunoUser				aluno;
	
	/**
	 * Stays null until the first getCxaRules call, which creates and keeps the instance; the two
	 * fields below work the same way through their getters.
	 */
	CXARules                cxaRules                = null;
	@Inject
	IDEMManager				demManager;
	
	DocumentosFlow          documentosFlow          = null;
	DocumentosRules         documentosRules         = null;
	@InjectMessages
	Map<String, String>		messages;
	@InjectSIGES
	ISIGESInstance			siges;

	@Override
	protected ViewObject cancel(IDIFContext context, int currentStep) {
		endWizard(context);
		return null;
	}

	/**
	 * Builds the redirect query from the cart, then clears the cart and redirects; the wizard's
	 * view result is therefore always null.
	 */
	private void endWizard(IDIFContext context) {

		String params = "";
			
		try {
		
			String businessProcessTypeID = null;
			String businessProcessInstanceID = null;
			
			ShoppingCartRequerimento shoppingCartRequerimento = getShoppingCart();
			Requerimento requerimento = null;
			// Ids are only read when the cart has a request code; otherwise the redirect goes out
			// with no parameters.
			if (shoppingCartRequerimento != null && shoppingCartRequerimento.getCodeRequerimento() != null) {
				requerimento = shoppingCartRequerimento.getRequerimento();
				if (requerimento != null) {
					businessProcessTypeID = requerimento.getBusinessProcessType();
					businessProcessInstanceID = requerimento.getBusinessProcessInstance();
					if (StringUtils.isNotBlank(businessProcessTypeID)) {
						// params is still empty here, so the type id never gets a leading "&"; the
						// check only matters for the instance id.
						if (StringUtils.isNotBlank(params)) {
							params += "&";
						}
						
						params += "businessprocesstypeid=" + businessProcessTypeID;
					}
					
					if (StringUtils.isNotBlank(businessProcessInstanceID)) {
						if (StringUtils.isNotBlank(params)) {
							params += "&";
						}
						params += "businessprocessinstanceid=" + businessProcessInstanceID;		
					}
				}
			}
		}
		catch (IdentityManagerException | InternalFrameworkException | MissingContextException
				| NetpaUserPreferencesException | TooManyContextParamsException | DataSetException | RuleGroupException
				| SIGESException | ConfigurationException e) {
			//don't worry
		}
		
		// This must come after the cart is read above, because reading it needs the session entry
		// that this call removes.
		ShoppingCartRequerimento.deleteFromSession(context);
		context.redirectTo(PedidoRequerimentoEscolha.class.getSimpleName(), params);

	}

	protected ViewObject finish(IDIFContext context, int currentStep) {
		endWizard(context);
		
		return null;
	}

    public CXARules getCxaRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
        if (cxaRules == null) {
            cxaRules = rulesManager.getRuleGroupInstance(CXARules.class, getSiges());
        }
        return cxaRules;
    }
    
	/**
	 * Returns the dem manager
	 * @return dem manager
	 */
	public IDEMManager getDemManager() {
		return demManager;
	}
	
	public DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {
        if (documentosFlow == null) {
            // Uses the siges field directly, while the rules getters go through getSiges().
            documentosFlow = DocumentosFlow.getInstance(siges, this.context, "cd_funcionario");
        }
        return documentosFlow;
    }
	
	public DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {
        if (documentosRules == null) {
            documentosRules = DocumentosRules.getInstance(getSiges(), this.context, "");
        }
        return documentosRules;
    }
	public IFlowManager getFlowManager() {
		return flowManager;
	}

	public String getHelpTextBody() throws IOException {
		// The stage id is lowercased into the template path, so stage "PedidoRequerimentoDados"
		// reads "templates/helppedidorequerimentodados.html".
		return TemplateUtils.getTemplateContent("templates/help" + context.getStage().toLowerCase() + ".html", null).toString();
	}
	

	/**
	 * @return the rulesManager
	 */
	public IRulesManager getRulesManager() {
		return rulesManager;
	}
	public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, 
        MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException,DataSetException, RuleGroupException, SIGESException, ConfigurationException{
		// Nothing is cached here, so each call (and each isStep check) asks
		// ShoppingCartRequerimento.getInstance again.
		return ShoppingCartRequerimento.getInstance(this.context, getSiges());
	}
	
	public ISIGESInstance getSiges() {
		return siges;
	}

	protected WizardDefinition initializeWizardDefinition(WizardDefinition def) {
		def.setName("wizPedidoRequerimento");
		def.setTitle("");
		def.setDescription(messages.get("tituloWizard"));
		def.setHasIndexPage(false);
		def.setIndexLayout("top");
		def.setShowIndex(true);
		def.setShowCancel(false);
		def.setShowFinish(false);
		def.setShowProgress(false);
		
		try {
			// A concluded request makes every step readonly; if the cart cannot be read, the
			// wizard is also readonly.
			def.setReadonly((getShoppingCart().isPedidoConcluido()));
		}
		catch (Exception e) {
			def.setReadonly(true);
			e.printStackTrace();
		}

		def.setCustomMessagePrevious(messages.get("previous"));
		def.setCustomMessageNext(messages.get("next"));
		def.setCustomMessageExit(messages.get("finish"));

		// inicializar os steps

		List<WizardStepItem> steps = new ArrayList<WizardStepItem>();
		IStage stage;
		
		// The order of this list sets the step numbers, 1 (Escolha) to 5 (Comprovativo), which the
		// checks on activeStep and the stage id checks rely on.
		ArrayList<String> wizardStages = new ArrayList<>();
		wizardStages.add(PedidoRequerimentoEscolha.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoRequerimentoDados.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoRequerimentoDocumentos.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoRequerimentoConfirmacao.class.getSimpleName().toLowerCase());
		wizardStages.add(PedidoRequerimentoComprovativo.class.getSimpleName().toLowerCase());
		
		for (String stageId : wizardStages) {
			stage = demManager.getStage(stageId);
			// The step title comes from the message key stageId + "WizTitle" and falls back to the
			// stage name when that message is missing.
			WizardStepItem step = new WizardStepItem(StringUtils.nvl(messages.get(stage.getID() + "WizTitle"), stage.getName()), stage.getName(), stage.getID(), true, true, true);
			steps.add(step);
		}
		
		def.setItems(steps);

		int activeStep = WizardDefinition.getWizardActiveStepNumber(context.getRequest(), def.getName(), def.getHasIndexPage(), true, def);

		try {
			// && binds tighter than ||, so with 5 steps Previous shows on steps 2–4, and on step 5
			// only while the request is not concluded; step 1 never shows it. If the cart read
			// fails, showPrevious keeps its earlier value.
			def.setShowPrevious((activeStep != 1 && activeStep != steps.size() || 
					(activeStep == steps.size() && !getShoppingCart().isPedidoConcluido())));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Step size()-1 is step 4 (Confirmacao), whose submit registers the request, so only that
		// step gets the masking text.
		if (activeStep == steps.size() - 1) {
			def.setSubmitMaskText(messages.get("aRegistarPedido"));
		}
		
		try {
			def.setShowExit(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return def;
	}

	/***
	 * Define when a step is accessible
	 * 
     * @throws ConfigurationException
     */
	@Override
	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {

		// stepNumber is 1-based, so it is moved down by one to index the step list.
		String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();
		try {
			boolean passoAcessivel = true;
			
			// Escolha is always reachable; every other step needs a chosen request code in the
			// cart, and Comprovativo also needs the request to be concluded.
			if (!(currentStage.equals(PedidoRequerimentoEscolha.class.getSimpleName().toLowerCase()))) {
				passoAcessivel = (getShoppingCart().getCodeRequerimento() != null);
			}
				
			if (passoAcessivel && currentStage.equals(PedidoRequerimentoComprovativo.class.getSimpleName().toLowerCase())) {
				passoAcessivel = getShoppingCart().isPedidoConcluido();
			}

			return passoAcessivel;
		}
		catch (Exception e) {
			e.printStackTrace();
			// If the cart cannot be read, the superclass rule decides.
			return super.isStepAccessible(stepNumber);
		}
	}

	/***
	 * Define when a step is enabled
	 * 
     * @throws ConfigurationException
     */
	@Override
	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {

		String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();
		try {
			boolean passoacessivel = true;
			
			// Same code check as isStepAccessible; on top of it, Documentos is enabled only when
			// the cart lists at least one required document.
			if (!(currentStage.equals(PedidoRequerimentoEscolha.class.getSimpleName().toLowerCase()))) {
				passoacessivel = (getShoppingCart().getCodeRequerimento() != null);
			}
				
			if (passoacessivel && currentStage.equals(PedidoRequerimentoDocumentos.class.getSimpleName().toLowerCase())) {
				passoacessivel = getShoppingCart().getRequerimentoDocs().size() > 0;
			}
		
			return passoacessivel;
		}
		catch (Exception e) {
			e.printStackTrace();
			return super.isStepEnabled(stepNumber);
		}

	}	

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return super.wizardStepEnter(context, currentStep);
	
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		// Returns null for every step, so submitting adds no view of its own here.
		return null;
	}
	
	
}
