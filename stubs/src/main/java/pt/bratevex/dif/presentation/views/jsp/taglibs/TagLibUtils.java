/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs;


/**
 * HTML helpers of the page tags.
 */
public final class TagLibUtils {

	private TagLibUtils() {
	}

	/** An anchor: href, then the id, title and extra attributes when given, around the html. */
	public static String getLink(String href, String id, String html, String title, String attributes, String moreAttributes) {
		StringBuilder link = new StringBuilder("<a href=\"").append(href).append('"');
		if (id != null && id.length() > 0)
			link.append(" id=\"").append(id).append('"');
		if (title != null && title.length() > 0)
			link.append(" title=\"").append(title.replace("\"", "&quot;")).append('"');
		if (attributes != null && attributes.length() > 0)
			link.append(' ').append(attributes);
		if (moreAttributes != null && moreAttributes.length() > 0)
			link.append(' ').append(moreAttributes);
		return link.append('>').append(html).append("</a>").toString();
	}

	/** A link to a stage's page, with parameters ("a=1&amp;b=2"). */
	public static String getStageLink(String stageId, String anchor, String parameters) {
		StringBuilder link = new StringBuilder("page?stage=").append(stageId);
		if (parameters != null && parameters.length() > 0)
			link.append(parameters.startsWith("&") ? "" : "&").append(parameters);
		return link.toString();
	}
}
