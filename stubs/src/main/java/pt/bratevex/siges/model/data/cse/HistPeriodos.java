/*
 * Stand-in for outside code (the SIGES student-records model, not available): HistPeriodos, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A period (semester, year...) of a student's school year record.
 */
@Entity
@Table(name = "hist_periodos")
public class HistPeriodos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "cd_periodo")
	private String codePeriodo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso"),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno"),
		@JoinColumn(name = "cd_lectivo", referencedColumnName = "cd_lectivo") })
	private Histalun histalun;

	@OneToMany(mappedBy = "histPeriodos")
	private Set<Tipaluno> tipalunos = new HashSet<Tipaluno>(0);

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

	public String getCodePeriodo() {
		return codePeriodo;
	}

	public void setCodePeriodo(String codePeriodo) {
		this.codePeriodo = codePeriodo;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
	}

	public Set<Tipaluno> getTipalunos() {
		return tipalunos;
	}

	public void setTipalunos(Set<Tipaluno> tipalunos) {
		this.tipalunos = tipalunos;
	}

	/**
	 * The paths of the relations and fields of HistPeriodos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Tipaluno.Relations tipalunos() {
			return new Tipaluno.Relations(buildPath("tipalunos"));
		}
	}
}
