/*
 * Stand-in for the DIF framework's document repository (host program, not available): a real
 * store, documents kept in the database and served by id.
 */
package pt.bratevex.dif.documents.repository;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * Documents in table DIF_DOCUMENTOS, in the repository's session; the ids a session may read
 * are kept in the session.
 */
public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

	private static final String AUTHORIZED = "DIF_AUTHORIZED_DOCUMENTS";

	@Override
	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, Entity entity, String entityId) throws DocumentRepositoryException {
		try {
			RepositoryDocument document = entry.getId() == null ? null
					: (RepositoryDocument) DIFRepositoryFactory.getSession().get(RepositoryDocument.class, entry.getId());
			if (document == null) {
				document = new RepositoryDocument();
				document.setCreationDate(new Date());
			}
			document.setName(entry.getName() == null ? entry.getFileName() : entry.getName());
			document.setFileName(entry.getFileName());
			document.setDescription(entry.getDescription());
			document.setMimeType(entry.getMimeType());
			document.setBytes(entry.getBytes());
			document.setEntityId(entity + ":" + entityId);
			DIFRepositoryFactory.getSession().saveOrUpdate(document);
			DIFRepositoryFactory.getSession().flush();
			entry.setId(document.getId());
			return entry;
		} catch (HibernateException e) {
			throw new DocumentRepositoryException("Cannot store the document " + entry.getFileName(), e);
		}
	}

	@Override
	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, IDIFContext context) throws DocumentRepositoryException {
		return addDocument(entry, context, true);
	}

	@Override
	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, IDIFContext context, boolean authorize)
			throws DocumentRepositoryException {
		DocumentRepositoryEntry stored = addDocument(entry, Entity.STAGE, context == null ? null : context.getStage());
		if (authorize && context != null)
			authorizeDocumentForCurrentSession(context.getSession(), stored.getId());
		return stored;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void authorizeDocumentForCurrentSession(IDIFSession session, Long documentId) {
		if (session == null || documentId == null)
			return;
		Set<Long> ids = (Set<Long>) session.getAttribute(AUTHORIZED);
		if (ids == null)
			ids = new HashSet<Long>();
		ids.add(documentId);
		session.addAttribute(AUTHORIZED, ids);
	}

	@Override
	public void deleteDocument(Long documentId) throws DocumentRepositoryException {
		try {
			Object document = DIFRepositoryFactory.getSession().get(RepositoryDocument.class, documentId);
			if (document != null) {
				DIFRepositoryFactory.getSession().delete(document);
				DIFRepositoryFactory.getSession().flush();
			}
		} catch (HibernateException e) {
			throw new DocumentRepositoryException("Cannot delete the document " + documentId, e);
		}
	}

	@Override
	public DocumentRepositoryEntry getDocument(Long documentId) throws DocumentRepositoryException {
		try {
			RepositoryDocument document = documentId == null ? null
					: (RepositoryDocument) DIFRepositoryFactory.getSession().get(RepositoryDocument.class, documentId);
			if (document == null)
				return null;
			DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
			entry.setId(document.getId());
			entry.setName(document.getName());
			entry.setFileName(document.getFileName());
			entry.setDescription(document.getDescription());
			entry.setMimeType(document.getMimeType());
			entry.setBytes(document.getBytes());
			return entry;
		} catch (HibernateException e) {
			throw new DocumentRepositoryException("Cannot read the document " + documentId, e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean isDocumentAuthorizedForSession(IDIFSession session, Long documentId) {
		Set<Long> ids = session == null ? null : (Set<Long>) session.getAttribute(AUTHORIZED);
		return ids != null && ids.contains(documentId);
	}
}
