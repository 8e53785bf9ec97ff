/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.OutputStream;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * A repository document as the answer.
 */
public class DocumentResponseRepositoryImpl implements IDocumentResponse {

	private final DocumentRepositoryEntry entry;

	public DocumentResponseRepositoryImpl(Long documentId) throws DocumentRepositoryException {
		entry = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).getDocument(documentId);
		if (entry == null)
			throw new DocumentRepositoryException("No document " + documentId);
	}

	@Override
	public String getFileName() {
		return entry.getFileName();
	}

	@Override
	public String getMimeType() {
		return "pdf".equalsIgnoreCase(entry.getMimeType()) ? "application/pdf" : "application/octet-stream";
	}

	@Override
	public void writeData(OutputStream out) throws IOException {
		out.write(entry.getBytes());
	}
}
