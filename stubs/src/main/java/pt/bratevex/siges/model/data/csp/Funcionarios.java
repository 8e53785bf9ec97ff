/*
 * Stand-in for outside code (the SIGES student-records model, not available): Funcionarios, with
 * only the members the module calls.
 */
package pt.bratevex.siges.model.data.csp;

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
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * An employee (staff or teacher).
 */
@Entity
@Table(name = "funcionarios")
public class Funcionarios extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_funcionario", columnDefinition = "decimal(10)")
	private Long codeFuncionario;

	@Column(name = "id_funcionario", columnDefinition = "decimal(10)")
	private Long idFuncionario;

	@Column(name = "activo")
	private String activo;

	@Column(name = "docente")
	private String docente;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_individuo")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_instituicao")
	private TableInstituic tableInstituic;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<Funcionarios> getDataSetInstance() {
		return new HibernateDataSet<Funcionarios>(Funcionarios.class);
	}

	public Long getCodeFuncionario() {
		return codeFuncionario;
	}

	public void setCodeFuncionario(Long codeFuncionario) {
		this.codeFuncionario = codeFuncionario;
	}

	public Long getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Long idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	public String getActivo() {
		return activo;
	}

	public void setActivo(String activo) {
		this.activo = activo;
	}

	public String getDocente() {
		return docente;
	}

	public void setDocente(String docente) {
		this.docente = docente;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		codeFuncionario, idFuncionario, activo, docente
	}

	/**
	 * The paths of the relations and fields of Funcionarios under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public String CODEFUNCIONARIO() {
			return buildPath("codeFuncionario");
		}
	}
}
