/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * A script a grid column adds to the page.
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

	private final String id;

	private final StringBuilder script = new StringBuilder();

	private ScriptletScope scope = ScriptletScope.BODY;

	private int order;

	public JavaScriptDocumentContribution(String id) {
		this.id = id;
	}

	public void addJavaScriptSnippet(String snippet) {
		script.append(snippet);
	}

	@Override
	public String getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	public ScriptletScope getScope() {
		return scope;
	}

	public String getScript() {
		return script.toString();
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setScope(ScriptletScope scope) {
		this.scope = scope;
	}
}
