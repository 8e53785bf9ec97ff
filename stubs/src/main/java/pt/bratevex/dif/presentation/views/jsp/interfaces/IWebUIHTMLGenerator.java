/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * Draws page elements.
 */
public interface IWebUIHTMLGenerator {

	StringBuilder getDownload(String id, String url, String description, String title, String style, String cssClass, String mimeType,
			boolean newWindow, Long size);
}
