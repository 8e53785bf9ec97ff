/*
 * Stand-in for the DIF framework (host program, not available): a file uploaded with a request.
 */
package pt.bratevex.dif.controller.impl;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * A file part of a multipart request.
 */
public class UploadedFile {

	private final String fileName;

	private final byte[] bytes;

	public UploadedFile(String fileName, byte[] bytes) {
		this.fileName = fileName;
		this.bytes = bytes;
	}

	/** A repository entry for the file; its mime type is the file's extension. */
	public DocumentRepositoryEntry toEntry() {
		DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
		entry.setFileName(fileName);
		entry.setName(fileName);
		entry.setBytes(bytes);
		entry.setMimeType(fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "");
		return entry;
	}

	@Override
	public String toString() {
		return fileName;
	}
}
