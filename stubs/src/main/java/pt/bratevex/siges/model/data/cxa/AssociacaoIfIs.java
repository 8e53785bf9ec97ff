/*
 * Stand-in for outside code (the SIGES student-records model, not available): AssociacaoIfIs, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.cxa;

import java.io.Serializable;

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
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * The link of a financial institution to a teaching institution.
 */
@Entity
@Table(name = "associacao_if_is")
public class AssociacaoIfIs extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id", columnDefinition = "decimal(10)")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_ifinanceira")
	private Ifinanceira ifinanceira;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_instituic")
	private TableInstituic tableInstituic;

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

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
	}

	public void setIfinanceira(Ifinanceira ifinanceira) {
		this.ifinanceira = ifinanceira;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
	}

	/**
	 * The paths of the relations and fields of AssociacaoIfIs under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}
	}
}
