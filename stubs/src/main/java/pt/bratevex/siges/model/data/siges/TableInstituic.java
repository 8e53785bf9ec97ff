/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableInstituic, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.siges;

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
 * A teaching institution.
 */
@Entity
@Table(name = "tbinstituic")
public class TableInstituic extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_instituic", columnDefinition = "decimal(10)")
	private Long codeInstituic;

	@Column(name = "ds_instituic")
	private String descInstituic;

	@Column(name = "ds_inst_abr")
	private String descInstAbr;

	@Column(name = "cd_publico")
	private String codePublico;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public String getDescInstituic() {
		return descInstituic;
	}

	public void setDescInstituic(String descInstituic) {
		this.descInstituic = descInstituic;
	}

	public String getDescInstAbr() {
		return descInstAbr;
	}

	public void setDescInstAbr(String descInstAbr) {
		this.descInstAbr = descInstAbr;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public void setCodePublico(String codePublico) {
		this.codePublico = codePublico;
	}

	/**
	 * The paths of the relations and fields of TableInstituic under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}

		public String DESCINSTABR() {
			return buildPath("descInstAbr");
		}

		public String DESCINSTITUIC() {
			return buildPath("descInstituic");
		}
	}
}
