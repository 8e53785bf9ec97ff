/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A document answer from bytes the stage gives.
 */
public class DocumentResponseGenericImpl implements IDocumentResponse {

	private final String fileName;

	private final String mimeType;

	private InputStream data;

	/** The type is a mime type or a file extension ("zip"). */
	public DocumentResponseGenericImpl(String fileName, String type) {
		this.fileName = fileName;
		this.mimeType = type.contains("/") ? type : "zip".equalsIgnoreCase(type) ? "application/zip"
				: "pdf".equalsIgnoreCase(type) ? "application/pdf" : "application/octet-stream";
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	public void setData(InputStream data) {
		this.data = data;
	}

	@Override
	public void writeData(OutputStream out) throws IOException {
		if (data != null)
			data.transferTo(out);
	}
}
