/*
 * Stand-in for outside code (the SIGES student-records model, not available): Sigesalerts, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.siges;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * An alert that a row of a table changed: the table name and the row's ROWID.
 */
@Entity
@Table(name = "sigesalerts")
public class Sigesalerts extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "tablename")
	private String tablename;

	@Column(name = "tablerowid")
	private String tablerowid;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_alert")
	private Date dateAlert;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTablerowid() {
		return tablerowid;
	}

	public void setTablerowid(String tablerowid) {
		this.tablerowid = tablerowid;
	}

	public Date getDateAlert() {
		return dateAlert;
	}

	public void setDateAlert(Date dateAlert) {
		this.dateAlert = dateAlert;
	}

	/**
	 * The paths of the relations and fields of Sigesalerts under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
