/*
 * Stand-in for outside code (the SIGES student-records model, not available): Cursos, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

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
 * A course.
 */
@Entity
@Table(name = "cursos")
public class Cursos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_curso", columnDefinition = "decimal(10)")
	private Long codeCurso;

	@Column(name = "nm_curso")
	private String nameCurso;

	@Column(name = "cd_publico")
	private String codePublico;

	@Column(name = "cd_grau1", columnDefinition = "decimal(10)")
	private Long codeGrau1;

	@Column(name = "cd_grau2", columnDefinition = "decimal(10)")
	private Long codeGrau2;

	@Column(name = "cd_instituic", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long tableInstituicId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_instituic")
	private TableInstituic tableInstituic;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public String getNameCurso() {
		return nameCurso;
	}

	public void setNameCurso(String nameCurso) {
		this.nameCurso = nameCurso;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public void setCodePublico(String codePublico) {
		this.codePublico = codePublico;
	}

	public Long getCodeGrau1() {
		return codeGrau1;
	}

	public void setCodeGrau1(Long codeGrau1) {
		this.codeGrau1 = codeGrau1;
	}

	public Long getCodeGrau2() {
		return codeGrau2;
	}

	public void setCodeGrau2(Long codeGrau2) {
		this.codeGrau2 = codeGrau2;
	}

	public Long getTableInstituicId() {
		return tableInstituicId;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
		this.tableInstituicId = tableInstituic == null ? null : tableInstituic.getCodeInstituic();
	}

	/**
	 * The paths of the relations and fields of Cursos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}
	}
}
