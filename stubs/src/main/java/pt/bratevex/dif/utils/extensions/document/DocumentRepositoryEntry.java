/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.extensions.document;

import java.io.Serializable;

/**
 * A document of the repository: its bytes and description.
 */
public class DocumentRepositoryEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String fileName;

	private String description;

	private String mimeType;

	private byte[] bytes;

	public byte[] getBytes() {
		return bytes;
	}

	public String getDescription() {
		return description;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getId() {
		return id;
	}

	/** The file's type: its extension, lower case. */
	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public Long getSize() {
		return bytes == null ? 0L : (long) bytes.length;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setName(String name) {
		this.name = name;
	}
}
