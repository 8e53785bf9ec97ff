/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.documents.repository;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A stored document (table DIF_DOCUMENTOS).
 */
@Entity
@Table(name = "DIF_DOCUMENTOS")
public class RepositoryDocument {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NAME")
	private String name;

	@Column(name = "FILE_NAME")
	private String fileName;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "MIME_TYPE")
	private String mimeType;

	@Column(name = "ENTITY_ID")
	private String entityId;

	@Lob
	@Column(name = "BYTES")
	private byte[] bytes;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	private Date creationDate;

	public byte[] getBytes() {
		return bytes;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getDescription() {
		return description;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getId() {
		return id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setName(String name) {
		this.name = name;
	}
}
