/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IWebUIHTMLGenerator;

/**
 * Draws page elements as plain HTML.
 */
public class WebUIHTMLGeneratorImpl implements IWebUIHTMLGenerator {

	@Override
	public StringBuilder getDownload(String id, String url, String description, String title, String style, String cssClass, String mimeType,
			boolean newWindow, Long size) {
		return new StringBuilder("<a id=\"download").append(id).append("\" href=\"").append(url).append("\" class=\"download ").append(style)
				.append("\" data-type=\"").append(mimeType).append("\" data-size=\"").append(size).append("\">").append(description).append("</a>");
	}
}
