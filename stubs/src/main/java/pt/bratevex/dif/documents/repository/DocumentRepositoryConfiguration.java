/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.documents.repository;

/**
 * The repository's settings.
 */
public class DocumentRepositoryConfiguration {

	private static final DocumentRepositoryConfiguration INSTANCE = new DocumentRepositoryConfiguration();

	public static DocumentRepositoryConfiguration getInstance() {
		return INSTANCE;
	}

	/** The largest document accepted, in bytes (documentosnet.repository.max.size, 10 MB). */
	public Long getMaxDocumentSize() {
		return Long.getLong("documentosnet.repository.max.size", 10L * 1024 * 1024);
	}
}
