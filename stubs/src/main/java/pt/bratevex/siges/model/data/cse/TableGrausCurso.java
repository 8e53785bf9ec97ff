/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableGrausCurso,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A degree (licenciatura, mestrado...) and its cycle.
 */
@Entity
@Table(name = "tbgraus_curso")
public class TableGrausCurso extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_grau", columnDefinition = "decimal(10)")
	private Long codeGrau;

	@Column(name = "ds_grau")
	private String descGrau;

	@Column(name = "cd_activo")
	private String codeActivo;

	@Column(name = "ciclo", columnDefinition = "decimal(2)")
	private Long ciclo;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeGrau() {
		return codeGrau;
	}

	public void setCodeGrau(Long codeGrau) {
		this.codeGrau = codeGrau;
	}

	public String getDescGrau() {
		return descGrau;
	}

	public void setDescGrau(String descGrau) {
		this.descGrau = descGrau;
	}

	public String getCodeActivo() {
		return codeActivo;
	}

	public void setCodeActivo(String codeActivo) {
		this.codeActivo = codeActivo;
	}

	public Long getCiclo() {
		return ciclo;
	}

	public void setCiclo(Long ciclo) {
		this.ciclo = ciclo;
	}

	/**
	 * The paths of the relations and fields of TableGrausCurso under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
