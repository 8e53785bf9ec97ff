/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;

/**
 * A wizard: its steps and how it is shown.
 */
public class WizardDefinition {

	/** The request parameter naming the step to go to (1-based). */
	public static final String NAV_TO_STEP = "_wiz_nav_tostep";

	private String name;

	private String title;

	private String description;

	private boolean hasIndexPage;

	private boolean readonly;

	private boolean showPrevious = true;

	private boolean showCancel;

	private boolean showFinish;

	private boolean showExit;

	private String submitMaskText;

	private List<WizardStepItem> items = new ArrayList<WizardStepItem>();

	/**
	 * The step a request is on (1-based): the one it navigates to, else the step of the stage it
	 * asks for.
	 */
	public static int getWizardActiveStepNumber(IDIFRequest request, String wizardName, boolean hasIndexPage, boolean countFromOne,
			WizardDefinition definition) {
		Object step = request.getParameter(NAV_TO_STEP);
		if (step != null && step.toString().trim().length() > 0)
			return Integer.parseInt(step.toString().trim());
		Object stage = request.getParameter("stage");
		for (int i = 0; stage != null && i < definition.getItems().size(); i++)
			if (definition.getItems().get(i).getStageId().equalsIgnoreCase(stage.toString().substring(stage.toString().lastIndexOf('.') + 1)))
				return i + 1;
		return 1;
	}

	public String getDescription() {
		return description;
	}

	public boolean getHasIndexPage() {
		return hasIndexPage;
	}

	public List<WizardStepItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public boolean getReadonly() {
		return readonly;
	}

	public boolean getShowCancel() {
		return showCancel;
	}

	public boolean getShowExit() {
		return showExit;
	}

	public boolean getShowFinish() {
		return showFinish;
	}

	public boolean getShowPrevious() {
		return showPrevious;
	}

	public String getSubmitMaskText() {
		return submitMaskText;
	}

	public String getTitle() {
		return title;
	}

	public void setCustomMessageExit(String message) {
	}

	public void setCustomMessageNext(String message) {
	}

	public void setCustomMessagePrevious(String message) {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHasIndexPage(boolean hasIndexPage) {
		this.hasIndexPage = hasIndexPage;
	}

	public void setIndexLayout(String layout) {
	}

	public void setItems(List<WizardStepItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	public void setShowExit(boolean showExit) {
		this.showExit = showExit;
	}

	public void setShowFinish(boolean showFinish) {
		this.showFinish = showFinish;
	}

	public void setShowIndex(boolean showIndex) {
	}

	public void setShowPrevious(boolean showPrevious) {
		this.showPrevious = showPrevious;
	}

	public void setShowProgress(boolean showProgress) {
	}

	public void setSubmitMaskText(String submitMaskText) {
		this.submitMaskText = submitMaskText;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
