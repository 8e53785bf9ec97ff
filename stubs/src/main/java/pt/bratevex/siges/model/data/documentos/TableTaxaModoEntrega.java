/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableTaxaModoEntrega, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A delivery fee: a percentage (modo "P") of the document value or a fixed value.
 */
@Entity
@Table(name = "tbtaxa_modo_entrega")
public class TableTaxaModoEntrega extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "modo")
	private String modo;

	@Column(name = "ativo")
	private String ativo;

	@Column(name = "percentagem", columnDefinition = "decimal(7,2)")
	private Double percentagem;

	@Column(name = "valor")
	private BigDecimal valor;

	@Column(name = "info_item")
	private String infoItem;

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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getModo() {
		return modo;
	}

	public void setModo(String modo) {
		this.modo = modo;
	}

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

	public Double getPercentagem() {
		return percentagem;
	}

	public void setPercentagem(Double percentagem) {
		this.percentagem = percentagem;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getInfoItem() {
		return infoItem;
	}

	public void setInfoItem(String infoItem) {
		this.infoItem = infoItem;
	}

	/**
	 * The paths of the relations and fields of TableTaxaModoEntrega under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
