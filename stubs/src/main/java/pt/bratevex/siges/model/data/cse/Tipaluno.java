/*
 * Stand-in for outside code (the SIGES student-records model, not available): Tipaluno, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A student type held by a student in a period.
 */
@Entity
@Table(name = "tipaluno")
public class Tipaluno extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TipalunoId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_hist_periodo", insertable = false, updatable = false)
	private HistPeriodos histPeriodos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_tip_alu", insertable = false, updatable = false)
	private TableTipalu tableTipalu;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public TipalunoId getId() {
		return id;
	}

	public void setId(TipalunoId id) {
		this.id = id;
	}

	public HistPeriodos getHistPeriodos() {
		return histPeriodos;
	}

	public void setHistPeriodos(HistPeriodos histPeriodos) {
		this.histPeriodos = histPeriodos;
	}

	public TableTipalu getTableTipalu() {
		return tableTipalu;
	}

	public void setTableTipalu(TableTipalu tableTipalu) {
		this.tableTipalu = tableTipalu;
	}

	/**
	 * The paths of the relations and fields of Tipaluno under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}
	}
}
