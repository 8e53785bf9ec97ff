/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableLectivo, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * A school year, coded like "201920".
 */
@Entity
@Table(name = "tblectivo")
public class TableLectivo extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "cd_lectivo")
	private String codeLectivo;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_inicio")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_fim")
	private Date dateFim;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<TableLectivo> getDataSetInstance() {
		return new HibernateDataSet<TableLectivo>(TableLectivo.class);
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
	}

	/**
	 * The paths of the relations and fields of TableLectivo under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
