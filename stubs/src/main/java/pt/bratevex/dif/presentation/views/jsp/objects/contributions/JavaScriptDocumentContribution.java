/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * A script a grid column adds to the page. No page is drawn here (the JSON answers stand for the
 * views), so the script, its scope and its order are not kept.
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

	private final String id;

	public JavaScriptDocumentContribution(String id) {
		this.id = id;
	}

	public void addJavaScriptSnippet(String snippet) {
	}

	@Override
	public String getId() {
		return id;
	}

	public void setOrder(int order) {
	}

	public void setScope(ScriptletScope scope) {
	}
}
