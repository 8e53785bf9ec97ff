/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.extensions.document;

/**
 * The document repository failed.
 */
public class DocumentRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentRepositoryException(String message) {
		super(message);
	}

	public DocumentRepositoryException(Throwable cause) {
		super(cause);
	}

	public DocumentRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
