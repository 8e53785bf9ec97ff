/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.Entity;

/**
 * The document repository: documents kept by id, and which sessions may read them.
 */
public interface IDocumentRepositoryManager {

	/** Stores the document (a new one when it has no id, else it replaces that one). */
	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, Entity entity, String entityId) throws DocumentRepositoryException;

	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, IDIFContext context) throws DocumentRepositoryException;

	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, IDIFContext context, boolean authorize) throws DocumentRepositoryException;

	void authorizeDocumentForCurrentSession(IDIFSession session, Long documentId);

	void deleteDocument(Long documentId) throws DocumentRepositoryException;

	/** The document, or null when there is none with that id. */
	DocumentRepositoryEntry getDocument(Long documentId) throws DocumentRepositoryException;

	boolean isDocumentAuthorizedForSession(IDIFSession session, Long documentId);
}
