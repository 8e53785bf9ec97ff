/*
 * Stand-in for outside code (the SIGES student-records model, not available): PlanoEdicao, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * An edition of a study plan.
 */
@Entity
@Table(name = "plano_edicao")
public class PlanoEdicao extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "nome")
	private String nome;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso"),
		@JoinColumn(name = "cd_plano", referencedColumnName = "cd_plano") })
	private Planos planos;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<PlanoEdicao> getDataSetInstance() {
		return new HibernateDataSet<PlanoEdicao>(PlanoEdicao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Planos getPlanos() {
		return planos;
	}

	public void setPlanos(Planos planos) {
		this.planos = planos;
	}

	/**
	 * The paths of the relations and fields of PlanoEdicao under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Planos.Relations planos() {
			return new Planos.Relations(buildPath("planos"));
		}
	}
}
