/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * A step of a wizard: its title, name and stage.
 */
public class WizardStepItem {

	private final String title;

	private final String name;

	private final String stageId;

	public WizardStepItem(String title, String name, String stageId, boolean visible, boolean clickable, boolean showNumber) {
		this.title = title;
		this.name = name;
		this.stageId = stageId;
	}

	public String getName() {
		return name;
	}

	public String getStageId() {
		return stageId;
	}

	public String getTitle() {
		return title;
	}
}
