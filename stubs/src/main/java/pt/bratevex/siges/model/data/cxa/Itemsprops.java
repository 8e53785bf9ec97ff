/*
 * Stand-in for outside code (the SIGES student-records model, not available): Itemsprops, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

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
 * A property of a current-account item.
 */
@Entity
@Table(name = "itemsprops")
public class Itemsprops extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "nr_conta", columnDefinition = "decimal(10)")
	private Long numberConta;

	@Column(name = "item_conta", columnDefinition = "decimal(10)")
	private Long itemConta;

	@Column(name = "propriedade")
	private String propriedade;

	@Column(name = "valor")
	private String valor;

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

	public Long getNumberConta() {
		return numberConta;
	}

	public void setNumberConta(Long numberConta) {
		this.numberConta = numberConta;
	}

	public Long getItemConta() {
		return itemConta;
	}

	public void setItemConta(Long itemConta) {
		this.itemConta = itemConta;
	}

	public String getPropriedade() {
		return propriedade;
	}

	public void setPropriedade(String propriedade) {
		this.propriedade = propriedade;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * The paths of the relations and fields of Itemsprops under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
