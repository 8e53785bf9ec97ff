/*
 * Stand-in for the DIF framework (host program, not available): the base of a wizard's step
 * stages and the wizard's navigation.
 */
package pt.bratevex.dif.presentation.views.jsp.entities.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.impl.DIFContextImpl;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A stage that is one step of a wizard. A request to a step may navigate ("_wiz_nav_tostep" = a
 * step number; "_wiz_nav" = next, previous, cancel or finish) or submit the wizard's form; a step is
 * entered when it is shown.
 */
public abstract class AbstractWizardStage {

	/** The request parameter of the navigation actions next, previous, cancel and finish. */
	public static final String NAV = "_wiz_nav";

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	private WizardDefinition wizardDefinition;

	protected ViewObject cancel(IDIFContext context, int currentStep) throws ConfigurationException {
		return null;
	}

	protected ViewObject finish(IDIFContext context, int currentStep) throws ConfigurationException {
		return null;
	}

	/** The steps, with the step the request is on and which are accessible and enabled. */
	public Map<String, Object> getWizard() throws ConfigurationException {
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= getWizardDefinition().getItems().size(); i++) {
			Map<String, Object> step = new LinkedHashMap<String, Object>();
			step.put("number", i);
			step.put("stage", getWizardDefinition().getItems().get(i - 1).getStageId());
			step.put("title", getWizardDefinition().getItems().get(i - 1).getTitle());
			step.put("accessible", isStepAccessible(i));
			step.put("enabled", isStepEnabled(i));
			steps.add(step);
		}
		Map<String, Object> wizard = new LinkedHashMap<String, Object>();
		wizard.put("name", getWizardDefinition().getName());
		wizard.put("currentStep", currentStep());
		wizard.put("steps", steps);
		return wizard;
	}

	protected WizardDefinition getWizardDefinition() throws ConfigurationException {
		if (wizardDefinition == null)
			wizardDefinition = initializeWizardDefinition(new WizardDefinition());
		return wizardDefinition;
	}

	protected abstract WizardDefinition initializeWizardDefinition(WizardDefinition definition) throws ConfigurationException;

	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {
		return stepNumber >= 1 && stepNumber <= getWizardDefinition().getItems().size();
	}

	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		return true;
	}

	/**
	 * Runs a request to this step: a submit of the wizard's form moves on to the next enabled
	 * step unless the step added errors, messages or a redirect; a navigation moves to an
	 * accessible step; otherwise the step is entered.
	 */
	public void runWizard(IDIFContext context, String submittedForm) throws Exception {
		int current = currentStep();
		String navigation = context.getRequest().getParameter(NAV) == null ? null : context.getRequest().getParameter(NAV).toString();
		int target = current;
		if ("cancel".equalsIgnoreCase(navigation)) {
			cancel(context, current);
			target = 1;
		} else if ("finish".equalsIgnoreCase(navigation)) {
			finish(context, current);
			target = 1;
		} else if ("previous".equalsIgnoreCase(navigation))
			target = step(current - 1, -1);
		else if ("next".equalsIgnoreCase(navigation) || getWizardDefinition().getName().equalsIgnoreCase(submittedForm)) {
			int messages = ((DIFContextImpl) context).getResultMessages().size();
			wizardStepSubmit(context, current);
			if (errors.hasErrors() || ((DIFContextImpl) context).getResultMessages().size() != messages
					|| ((DIFContextImpl) context).getRedirectStage() != null)
				return;
			target = step(current + 1, 1);
		}
		String stage = getWizardDefinition().getItems().get(current - 1).getStageId();
		if (target != current || !stage.equalsIgnoreCase(context.getStage())) {
			if (!isStepAccessible(target)) {
				context.addResultMessage("error", "Passo inacessível", "O passo " + target + " do assistente não está acessível.");
				return;
			}
			Map<String, Object> parameters = new LinkedHashMap<String, Object>();
			parameters.put(WizardDefinition.NAV_TO_STEP, String.valueOf(target));
			context.redirectTo(getWizardDefinition().getItems().get(target - 1).getStageId(), parameters);
			return;
		}
		if (!isStepAccessible(current)) {
			context.addResultMessage("error", "Passo inacessível", "O passo " + current + " do assistente não está acessível.");
			return;
		}
		wizardStepEnter(context, current);
	}

	private int currentStep() throws ConfigurationException {
		return WizardDefinition.getWizardActiveStepNumber(context.getRequest(), getWizardDefinition().getName(), getWizardDefinition().getHasIndexPage(),
				true, getWizardDefinition());
	}

	/** The nearest enabled step from a step, moving in a direction. */
	private int step(int from, int direction) throws ConfigurationException {
		int step = from;
		while (step >= 1 && step <= getWizardDefinition().getItems().size() && !isStepEnabled(step))
			step += direction;
		return Math.max(1, Math.min(step, getWizardDefinition().getItems().size()));
	}

	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	protected abstract ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception;
}
