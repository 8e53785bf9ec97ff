/*
 * Produces a download icon link for each request document row. The link points at the document
 * listener configured in the HTTP controller, and rows without a document id get null.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;

public class DownloadDocumentoCalcField extends AbstractCalcField {

	Map<String, String> stageMessages;
	
	public DownloadDocumentoCalcField(Map<String, String> stageMessages) {
		
		this.stageMessages = stageMessages;
		
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String CalcFieldID) {
		String result = null;
		RequerimentoDocs requerimentoDocs = (RequerimentoDocs) record;
		// With no document id there is nothing to download, so the method returns null instead of
		// a link.
		if (requerimentoDocs.getIdDocumento()!=null) {
			
			// A document id of 7 yields <listenerDocName>?docID=7, and the link id becomes doc7.
			String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName()+"?"+ "docID" +"="+requerimentoDocs.getIdDocumento();
			result = TagLibUtils.getLink(docURL, "doc"+requerimentoDocs.getIdDocumento(), "<img src=\"img/icon_loaditem_s.png\"/>",
					stageMessages.get("download"), "class=\"borderNone\"", "");
			
		}
		return result;
	}

}
