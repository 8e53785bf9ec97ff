/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableEmolume, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * An emolument (a kind of fee) and its value.
 */
@Entity
@Table(name = "tbemolume")
public class TableEmolume extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_emolume", columnDefinition = "decimal(10)")
	private Long codeEmolume;

	@Column(name = "ds_emolume")
	private String descEmolume;

	@Column(name = "cd_publico")
	private String codePublico;

	@Column(name = "activo")
	private String activo;

	@Column(name = "valor")
	private BigDecimal valor;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_ifinanceira")
	private Ifinanceira ifinanceira;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeEmolume() {
		return codeEmolume;
	}

	public void setCodeEmolume(Long codeEmolume) {
		this.codeEmolume = codeEmolume;
	}

	public String getDescEmolume() {
		return descEmolume;
	}

	public void setDescEmolume(String descEmolume) {
		this.descEmolume = descEmolume;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public void setCodePublico(String codePublico) {
		this.codePublico = codePublico;
	}

	public String getActivo() {
		return activo;
	}

	public void setActivo(String activo) {
		this.activo = activo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
	}

	public void setIfinanceira(Ifinanceira ifinanceira) {
		this.ifinanceira = ifinanceira;
	}

	/**
	 * The paths of the relations and fields of TableEmolume under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Ifinanceira.Relations ifinanceira() {
			return new Ifinanceira.Relations(buildPath("ifinanceira"));
		}

		public String CODEEMOLUME() {
			return buildPath("codeEmolume");
		}
	}
}
