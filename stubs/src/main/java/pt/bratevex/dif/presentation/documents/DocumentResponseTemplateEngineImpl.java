/*
 * Stand-in for the DIF framework (host program, not available): a text template filled with
 * FreeMarker.
 */
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

/**
 * A FreeMarker template given as text, filled with a model.
 */
public class DocumentResponseTemplateEngineImpl implements IDocumentResponse {

	private final String name;

	private final String template;

	private final Map<String, Object> model;

	public DocumentResponseTemplateEngineImpl(String name, String template, Map<String, Object> model) {
		this.name = name;
		this.template = template;
		this.model = model;
	}

	@Override
	public String getFileName() {
		return name + ".html";
	}

	@Override
	public String getMimeType() {
		return "text/html";
	}

	public String getResultAsString() throws IOException, TemplateException {
		Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
		StringWriter out = new StringWriter();
		new Template(name, new StringReader(template), configuration).process(model, out);
		return out.toString();
	}

	@Override
	public void writeData(OutputStream out) throws IOException, TemplateException {
		out.write(getResultAsString().getBytes(StandardCharsets.UTF_8));
	}
}
