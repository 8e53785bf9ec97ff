/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

/**
 * The base of the page tags; gives the host's controller settings.
 */
public abstract class AbstractDIFTag {

	private static final HttpControllerConfiguration CONFIGURATION = new HttpControllerConfiguration();

	public static HttpControllerConfiguration getHttpControllerConfig() {
		return CONFIGURATION;
	}

	/**
	 * The names of the host's servlets.
	 */
	public static class HttpControllerConfiguration {

		public String getListenerDocName() {
			return "doc";
		}
	}
}
