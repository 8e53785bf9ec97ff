/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.documents;

import java.io.OutputStream;

/**
 * A document answer: its name, content type and bytes.
 */
public interface IDocumentResponse {

	String getFileName();

	String getMimeType();

	void writeData(OutputStream out) throws Exception;
}
