/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.http;

import pt.bratevex.dif.startup.Settings;

/**
 * Links to the host.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	/** The host's address, ending in "/". */
	public static String getBaseURL() {
		return Settings.baseURL();
	}

	/** A link to a stage's event through a servlet ("doc"), with parameters ("&amp;a=1"). */
	public static String getStageLink(String stageId, String servlet, String parameters) {
		StringBuilder link = new StringBuilder(servlet).append("?stage=").append(stageId);
		if (parameters != null && parameters.length() > 0)
			link.append(parameters.startsWith("&") ? "" : "&").append(parameters);
		return link.toString();
	}
}
