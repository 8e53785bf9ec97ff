/*
 * Stand-in for outside code (the SIGES student-records model, not available): Histalun, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.cse;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A student's record for one school year.
 */
@Entity
@Table(name = "histalun")
public class Histalun extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private HistalunId id;

	@Column(name = "ciclo", columnDefinition = "decimal(2)")
	private Long ciclo;

	@Column(name = "cd_a_s_cur")
	private String codeASCur;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_matric")
	private Date dateMatric;

	@Column(name = "cd_plano", columnDefinition = "decimal(10)")
	private Long codePlano;

	@Column(name = "id_plano_edicao", columnDefinition = "decimal(10)")
	private Long idPlanoEdicao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "cd_curso", referencedColumnName = "cd_curso", insertable = false, updatable = false),
		@JoinColumn(name = "cd_aluno", referencedColumnName = "cd_aluno", insertable = false, updatable = false) })
	private Alunos alunos;

	@OneToMany(mappedBy = "histalun")
	private Set<HistPeriodos> histPeriodoses = new HashSet<HistPeriodos>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public HistalunId getId() {
		return id;
	}

	public void setId(HistalunId id) {
		this.id = id;
	}

	public Long getCiclo() {
		return ciclo;
	}

	public void setCiclo(Long ciclo) {
		this.ciclo = ciclo;
	}

	public String getCodeASCur() {
		return codeASCur;
	}

	public void setCodeASCur(String codeASCur) {
		this.codeASCur = codeASCur;
	}

	public Date getDateMatric() {
		return dateMatric;
	}

	public void setDateMatric(Date dateMatric) {
		this.dateMatric = dateMatric;
	}

	public Long getCodePlano() {
		return codePlano;
	}

	public void setCodePlano(Long codePlano) {
		this.codePlano = codePlano;
	}

	public Long getIdPlanoEdicao() {
		return idPlanoEdicao;
	}

	public void setIdPlanoEdicao(Long idPlanoEdicao) {
		this.idPlanoEdicao = idPlanoEdicao;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	public Set<HistPeriodos> getHistPeriodoses() {
		return histPeriodoses;
	}

	public void setHistPeriodoses(Set<HistPeriodos> histPeriodoses) {
		this.histPeriodoses = histPeriodoses;
	}

	/**
	 * The paths of the relations and fields of Histalun under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public HistalunId.Relations id() {
			return new HistalunId.Relations(buildPath("id"));
		}

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public HistPeriodos.Relations histPeriodoses() {
			return new HistPeriodos.Relations(buildPath("histPeriodoses"));
		}
	}
}
