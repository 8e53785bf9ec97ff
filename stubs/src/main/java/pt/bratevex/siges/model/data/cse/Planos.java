/*
 * Stand-in for outside code (the SIGES student-records model, not available): Planos, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * A study plan of a course.
 */
@Entity
@Table(name = "planos")
public class Planos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PlanosId id;

	@Column(name = "nm_plano")
	private String namePlano;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<Planos> getDataSetInstance() {
		return new HibernateDataSet<Planos>(Planos.class);
	}

	public PlanosId getId() {
		return id;
	}

	public void setId(PlanosId id) {
		this.id = id;
	}

	public String getNamePlano() {
		return namePlano;
	}

	public void setNamePlano(String namePlano) {
		this.namePlano = namePlano;
	}

	/**
	 * The paths of the relations and fields of Planos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public PlanosId.Relations id() {
			return new PlanosId.Relations(buildPath("id"));
		}
	}
}
