/*
 * Stand-in for outside code (the SIGES student-records model, not available): Ifinanceira, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A financial institution that collects fees.
 */
@Entity
@Table(name = "ifinanceira")
public class Ifinanceira extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_ifinanceira", columnDefinition = "decimal(10)")
	private Long idIfinanceira;

	@Column(name = "ds_ifinanceira")
	private String descIfinanceira;

	@OneToMany(mappedBy = "ifinanceira")
	private Set<AssociacaoIfIs> associacaoIfIses = new HashSet<AssociacaoIfIs>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}

	public void setIdIfinanceira(Long idIfinanceira) {
		this.idIfinanceira = idIfinanceira;
	}

	public String getDescIfinanceira() {
		return descIfinanceira;
	}

	public void setDescIfinanceira(String descIfinanceira) {
		this.descIfinanceira = descIfinanceira;
	}

	public Set<AssociacaoIfIs> getAssociacaoIfIses() {
		return associacaoIfIses;
	}

	public void setAssociacaoIfIses(Set<AssociacaoIfIs> associacaoIfIses) {
		this.associacaoIfIses = associacaoIfIses;
	}

	/**
	 * The paths of the relations and fields of Ifinanceira under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public AssociacaoIfIs.Relations associacaoIfIses() {
			return new AssociacaoIfIs.Relations(buildPath("associacaoIfIses"));
		}
	}
}
