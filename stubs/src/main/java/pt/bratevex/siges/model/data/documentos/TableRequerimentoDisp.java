/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableRequerimentoDisp, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.TableLectivo;

/**
 * When and to whom (profile, school year, course) a kind of petition is available.
 */
@Entity
@Table(name = "tbrequerimento_disp")
public class TableRequerimentoDisp extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_reqto_disp", columnDefinition = "decimal(10)")
	private Long idReqtoDisp;

	@Column(name = "perfil")
	private String perfil;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_inicio")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_fim")
	private Date dateFim;

	@Column(name = "min_ects_aprov")
	private BigDecimal minEctsAprov;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_requerimento")
	private TableRequerimento tableRequerimento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_lectivo")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_curso")
	private Cursos cursos;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdReqtoDisp() {
		return idReqtoDisp;
	}

	public void setIdReqtoDisp(Long idReqtoDisp) {
		this.idReqtoDisp = idReqtoDisp;
	}

	public String getPerfil() {
		return perfil;
	}

	public void setPerfil(String perfil) {
		this.perfil = perfil;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
	}

	public BigDecimal getMinEctsAprov() {
		return minEctsAprov;
	}

	public void setMinEctsAprov(BigDecimal minEctsAprov) {
		this.minEctsAprov = minEctsAprov;
	}

	public TableRequerimento getTableRequerimento() {
		return tableRequerimento;
	}

	public void setTableRequerimento(TableRequerimento tableRequerimento) {
		this.tableRequerimento = tableRequerimento;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public Cursos getCursos() {
		return cursos;
	}

	public void setCursos(Cursos cursos) {
		this.cursos = cursos;
	}

	/**
	 * The paths of the relations and fields of TableRequerimentoDisp under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableRequerimento.Relations tableRequerimento() {
			return new TableRequerimento.Relations(buildPath("tableRequerimento"));
		}

		public String IDREQTODISP() {
			return buildPath("idReqtoDisp");
		}
	}
}
