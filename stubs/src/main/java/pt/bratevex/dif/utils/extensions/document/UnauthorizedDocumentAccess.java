/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * A session asked for a document it may not read.
 */
public class UnauthorizedDocumentAccess extends DocumentRepositoryException {

	private static final long serialVersionUID = 1L;

	private final String context;

	public UnauthorizedDocumentAccess(IDIFSession session, Long documentId) {
		super("Unauthorized access to document " + documentId);
		this.context = "Document " + documentId + ", session " + (session == null ? null : session.getSessionID()) + ", user "
				+ (session == null || session.getUser() == null ? null : session.getUser().getID());
	}

	public String getRenderedExceptionContext() {
		return context;
	}
}
