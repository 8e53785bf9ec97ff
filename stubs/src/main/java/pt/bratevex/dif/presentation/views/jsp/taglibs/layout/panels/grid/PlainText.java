/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A fixed text.
 */
public class PlainText extends AbstractCalcField {

	private final String text;

	public PlainText(String text) {
		this.text = text;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		return text;
	}
}
