/*
 * Renders, for each document row attached to a request, a download icon that links to the HTTP
 * listener with docID, or a disabled icon when the row has no document id. Before emitting a link
 * it authorizes that document for the current session through the repository manager taken from
 * the IoC registry.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;

public class DocumentoCalcField extends AbstractCalcField {

    private IDocumentRepositoryManager documentRepository;
	private final IDIFSession          session;
	
	Map<String, String> stageMessages;
	
	public DocumentoCalcField(Map<String, String> stageMessages,IDIFSession session) {
		this.stageMessages = stageMessages;
		this.session = session;
	}
	
    protected IDocumentRepositoryManager getDocumentRepository() {

        // The repository is looked up on first use and cached on this instance.
        if (this.documentRepository == null) {
            this.documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
        }
        return this.documentRepository;
    }
	
	@Override
	public String getOrderByField() {
		
		return null;
	}

	protected IDIFSession getSession() {
		return session;
	}
	
	public String getValue(Object record, String calcFieldID) {
		
		RequerimentoDocs requerimentoDocs = (RequerimentoDocs) record;
		String result = null;

		if (requerimentoDocs.getIdDocumento() != null) {

            // Authorization happens while the cell is rendered, before the URL is written, so that
            // each listed document is registered for this session.
            this.getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), requerimentoDocs.getIdDocumento());

            // The download URL is the listener name with the document id as the docID query
            // parameter.
            String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + requerimentoDocs.getIdDocumento();

            // The anchor gets the id "doc" followed by the document id, and the
            // "descarregarDocumento" message as its title.
            result = TagLibUtils.getLink(docURL, "doc" + requerimentoDocs.getIdDocumento(), "<img src=\"img/icon_loaditem_s.png\"/>", stageMessages.get("descarregarDocumento"), "class=\"borderNone\"", "");
		} else {
            // Rows without a document get a disabled icon with no link and no authorization call.
            result = "<img src=\"img/icon_loaditem_sdisable.png\"/>";
		}
		return result;
	}
}
