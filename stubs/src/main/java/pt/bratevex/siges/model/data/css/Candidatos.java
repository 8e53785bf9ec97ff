/*
 * Stand-in for outside code (the SIGES student-records model, not available): Candidatos, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.css;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.siges.Individuo;

/**
 * A candidate to a course in one school year.
 */
@Entity
@Table(name = "candidatos")
public class Candidatos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private CandidatosId id;

	@Column(name = "id_candidato", columnDefinition = "decimal(10)")
	private Long idCandidato;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_individuo")
	private Individuo individuo;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public CandidatosId getId() {
		return id;
	}

	public void setId(CandidatosId id) {
		this.id = id;
	}

	public Long getIdCandidato() {
		return idCandidato;
	}

	public void setIdCandidato(Long idCandidato) {
		this.idCandidato = idCandidato;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	/**
	 * The paths of the relations and fields of Candidatos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public CandidatosId.Relations id() {
			return new CandidatosId.Relations(buildPath("id"));
		}
	}
}
