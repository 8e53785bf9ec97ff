/*
 * Stand-in for the DIF framework (host program, not available): text templates, handed on to
 * FreeMarker.
 */
package pt.bratevex.dif.utils.templates;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

/**
 * Fills a FreeMarker template found on the class path.
 */
public final class TemplateUtils {

	private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_34);

	static {
		CONFIGURATION.setClassLoaderForTemplateLoading(TemplateUtils.class.getClassLoader(), "/");
		CONFIGURATION.setDefaultEncoding("UTF-8");
	}

	private TemplateUtils() {
	}

	public static StringBuffer getTemplateContent(String path, Map<String, Object> model) throws IOException {
		StringWriter out = new StringWriter();
		try {
			CONFIGURATION.getTemplate(path).process(model, out);
		} catch (TemplateException e) {
			throw new IOException(e.getMessage(), e);
		}
		return out.getBuffer();
	}
}
