/*
 * Stand-in for outside code (the SIGES student-records model, not available): Itemscc, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * An item (debit) of a current account; tipoIdOrigem 3 with idOrigem = the request number marks a document request.
 */
@Entity
@Table(name = "itemscc")
public class Itemscc extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ItemsccId id;

	@Column(name = "ds_item")
	private String descItem;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_vencimento")
	private Date dateVencimento;

	@Column(name = "vl_total")
	private BigDecimal vlTotal;

	@Column(name = "vl_pago")
	private BigDecimal vlPago;

	@Column(name = "cd_moeda")
	private String codeMoeda;

	@Column(name = "tipo_id_origem", columnDefinition = "decimal(10)")
	private Long tipoIdOrigem;

	@Column(name = "id_origem", columnDefinition = "decimal(10)")
	private Long idOrigem;

	@Column(name = "anulado")
	private String anulado;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_ifinanceira")
	private Ifinanceira ifinanceira;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_emolume")
	private TableEmolume tableEmolume;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public ItemsccId getId() {
		return id;
	}

	public void setId(ItemsccId id) {
		this.id = id;
	}

	public String getDescItem() {
		return descItem;
	}

	public void setDescItem(String descItem) {
		this.descItem = descItem;
	}

	public Date getDateVencimento() {
		return dateVencimento;
	}

	public void setDateVencimento(Date dateVencimento) {
		this.dateVencimento = dateVencimento;
	}

	public BigDecimal getVlTotal() {
		return vlTotal;
	}

	public void setVlTotal(BigDecimal vlTotal) {
		this.vlTotal = vlTotal;
	}

	public BigDecimal getVlPago() {
		return vlPago;
	}

	public void setVlPago(BigDecimal vlPago) {
		this.vlPago = vlPago;
	}

	public String getCodeMoeda() {
		return codeMoeda;
	}

	public void setCodeMoeda(String codeMoeda) {
		this.codeMoeda = codeMoeda;
	}

	public Long getTipoIdOrigem() {
		return tipoIdOrigem;
	}

	public void setTipoIdOrigem(Long tipoIdOrigem) {
		this.tipoIdOrigem = tipoIdOrigem;
	}

	public Long getIdOrigem() {
		return idOrigem;
	}

	public void setIdOrigem(Long idOrigem) {
		this.idOrigem = idOrigem;
	}

	public String getAnulado() {
		return anulado;
	}

	public void setAnulado(String anulado) {
		this.anulado = anulado;
	}

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
	}

	public void setIfinanceira(Ifinanceira ifinanceira) {
		this.ifinanceira = ifinanceira;
	}

	public TableEmolume getTableEmolume() {
		return tableEmolume;
	}

	public void setTableEmolume(TableEmolume tableEmolume) {
		this.tableEmolume = tableEmolume;
	}

	/**
	 * The paths of the relations and fields of Itemscc under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
