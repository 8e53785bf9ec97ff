/*
 * Stand-in for outside code (the SIGES student-records model, not available): ItemsccId, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * The key of a current-account item: account number and item number.
 */
@Embeddable
public class ItemsccId implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "nr_conta", columnDefinition = "decimal(10)")
	private Long numberConta;

	@Column(name = "item_conta", columnDefinition = "decimal(10)")
	private Long itemConta;

	public ItemsccId() {
	}

	public ItemsccId(Long numberConta, Long itemConta) {
		this.numberConta = numberConta;
		this.itemConta = itemConta;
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

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof ItemsccId))
			return false;
		ItemsccId that = (ItemsccId) other;
		return same(numberConta, that.numberConta) && same(itemConta, that.itemConta);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (numberConta == null ? 0 : numberConta.hashCode());
		hash = 31 * hash + (itemConta == null ? 0 : itemConta.hashCode());
		return hash;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return numberConta + "," + itemConta;
	}

	/**
	 * The paths of the fields of ItemsccId under a prefix ("alunos.id").
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
