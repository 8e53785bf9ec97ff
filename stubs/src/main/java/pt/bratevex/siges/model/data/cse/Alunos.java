/*
 * Stand-in for outside code (the SIGES student-records model, not available): Alunos, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.siges.Individuo;

/**
 * A student: one person (Individuo) enrolled in one course.
 */
@Entity
@Table(name = "alunos")
public class Alunos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AlunosId id;

	@Column(name = "id_aluno", columnDefinition = "decimal(10)")
	private Long idAluno;

	@Column(name = "id_individuo", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long individuoId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_individuo")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_curso", insertable = false, updatable = false)
	private Cursos cursos;

	@OneToMany(mappedBy = "alunos")
	private Set<Histalun> histaluns = new HashSet<Histalun>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public AlunosId getId() {
		return id;
	}

	public void setId(AlunosId id) {
		this.id = id;
	}

	public Long getIdAluno() {
		return idAluno;
	}

	public void setIdAluno(Long idAluno) {
		this.idAluno = idAluno;
	}

	public Long getIndividuoId() {
		return individuoId;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
		this.individuoId = individuo == null ? null : individuo.getIdIndividuo();
	}

	public Cursos getCursos() {
		return cursos;
	}

	public void setCursos(Cursos cursos) {
		this.cursos = cursos;
	}

	public Set<Histalun> getHistaluns() {
		return histaluns;
	}

	public void setHistaluns(Set<Histalun> histaluns) {
		this.histaluns = histaluns;
	}

	/**
	 * The paths of the relations and fields of Alunos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public AlunosId.Relations id() {
			return new AlunosId.Relations(buildPath("id"));
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public Histalun.Relations histaluns() {
			return new Histalun.Relations(buildPath("histaluns"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}
	}
}
