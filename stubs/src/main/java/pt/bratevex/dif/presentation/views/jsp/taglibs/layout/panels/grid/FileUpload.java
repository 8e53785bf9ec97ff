/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * A column to upload a record's document (form "formName" with the action, the record's id and
 * the file) or to download and delete the one it has.
 */
public class FileUpload extends AbstractCalcField {

	/**
	 * The actions the upload form posts.
	 */
	public enum Action {
		ADD, DEL
	}

	private final IDIFContext context;

	private final String documentIdAttribute;

	private final String businessIdAttribute;

	private final String formName;

	private final String actionParameter;

	private final String documentIdParameter;

	private final String businessIdParameter;

	private final String fileParameter;

	private final String mandatoryAttribute;

	public FileUpload(IDIFContext context, String documentIdAttribute, String businessIdAttribute, String formName, String actionParameter,
			String documentIdParameter, String businessIdParameter, String fileParameter) {
		this(context, documentIdAttribute, businessIdAttribute, formName, actionParameter, documentIdParameter, businessIdParameter, fileParameter,
				null);
	}

	public FileUpload(IDIFContext context, String documentIdAttribute, String businessIdAttribute, String formName, String actionParameter,
			String documentIdParameter, String businessIdParameter, String fileParameter, String mandatoryAttribute) {
		this.context = context;
		this.documentIdAttribute = documentIdAttribute;
		this.businessIdAttribute = businessIdAttribute;
		this.formName = formName;
		this.actionParameter = actionParameter;
		this.documentIdParameter = documentIdParameter;
		this.businessIdParameter = businessIdParameter;
		this.fileParameter = fileParameter;
		this.mandatoryAttribute = mandatoryAttribute;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String documentId = BeanAttributes.readAsString(record, documentIdAttribute);
		String businessId = BeanAttributes.readAsString(record, businessIdAttribute);
		String mandatory = mandatoryAttribute == null ? null : BeanAttributes.readAsString(record, mandatoryAttribute);
		String form = "<form name=\"" + formName + "\" method=\"post\" enctype=\"multipart/form-data\"><input type=\"hidden\" name=\"_formsubmitted\" value=\""
				+ formName + "\"/><input type=\"hidden\" name=\"" + businessIdParameter + "\" value=\"" + businessId + "\"/>";
		if (documentId == null || documentId.length() == 0)
			return form + "<input type=\"hidden\" name=\"" + actionParameter + "\" value=\"" + Action.ADD + "\"/><input type=\"file\" name=\""
					+ fileParameter + "\"" + ("S".equals(mandatory) ? " required" : "") + "/></form>";
		DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).authorizeDocumentForCurrentSession(context.getSession(),
				Long.valueOf(documentId));
		return form + "<a href=\"doc?docID=" + documentId + "\">" + documentId + "</a><input type=\"hidden\" name=\"" + documentIdParameter
				+ "\" value=\"" + documentId + "\"/><input type=\"hidden\" name=\"" + actionParameter + "\" value=\"" + Action.DEL + "\"/></form>";
	}
}
