/*
 * Stand-in for outside code (the SIGES student-records model, not available): Requerimento, with
 * only the members the module calls.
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

import org.hibernate.HibernateException;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.siges.Individuo;

/**
 * A petition (requerimento) made by a student, candidate or teacher.
 */
@Entity
@Table(name = "requerimento")
public class Requerimento extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_requerimento", columnDefinition = "decimal(10)")
	private Long idRequerimento;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_requerimento")
	private Date dateRequerimento;

	@Column(name = "perfil")
	private String perfil;

	@Column(name = "cd_perfil", columnDefinition = "decimal(10)")
	private Long codePerfil;

	@Column(name = "motivo")
	private String motivo;

	@Column(name = "valor")
	private BigDecimal valor;

	@Column(name = "business_process_instance")
	private String businessProcessInstance;

	@Column(name = "business_process_type")
	private String businessProcessType;

	@Column(name = "susp_act_insc")
	private String suspActInsc;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "susp_act_insc_data")
	private Date suspActInscData;

	@Column(name = "susp_act_insc_user")
	private String suspActInscUser;

	@Column(name = "id_workflow_instance", columnDefinition = "decimal(18)")
	private Long idWorkflowInstance;

	@Column(name = "cd_docente", columnDefinition = "decimal(10)")
	private Long codeDocente;

	@Column(name = "id_individuo", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long individuoId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_individuo")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "nr_conta")
	private Contascorrentes contascorrentes;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_requerimento")
	private TableRequerimento tableRequerimento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_situacao")
	private TableRequerimentoSit tableRequerimentoSit;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The record with this id, or null (a failed read is a HibernateException: the module's callers
	 * declare no DataSetException).
	 */
	public static Requerimento getInstance(Long id) throws HibernateException {
		try {
			return new HibernateDataSet<Requerimento>(Requerimento.class).get(id);
		} catch (DataSetException e) {
			throw new HibernateException(e);
		}
	}

	public Long getIdRequerimento() {
		return idRequerimento;
	}

	public void setIdRequerimento(Long idRequerimento) {
		this.idRequerimento = idRequerimento;
	}

	public Date getDateRequerimento() {
		return dateRequerimento;
	}

	public void setDateRequerimento(Date dateRequerimento) {
		this.dateRequerimento = dateRequerimento;
	}

	public String getPerfil() {
		return perfil;
	}

	public void setPerfil(String perfil) {
		this.perfil = perfil;
	}

	public Long getCodePerfil() {
		return codePerfil;
	}

	public void setCodePerfil(Long codePerfil) {
		this.codePerfil = codePerfil;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getBusinessProcessInstance() {
		return businessProcessInstance;
	}

	public void setBusinessProcessInstance(String businessProcessInstance) {
		this.businessProcessInstance = businessProcessInstance;
	}

	public String getBusinessProcessType() {
		return businessProcessType;
	}

	public void setBusinessProcessType(String businessProcessType) {
		this.businessProcessType = businessProcessType;
	}

	public String getSuspActInsc() {
		return suspActInsc;
	}

	public void setSuspActInsc(String suspActInsc) {
		this.suspActInsc = suspActInsc;
	}

	public Date getSuspActInscData() {
		return suspActInscData;
	}

	public void setSuspActInscData(Date suspActInscData) {
		this.suspActInscData = suspActInscData;
	}

	public String getSuspActInscUser() {
		return suspActInscUser;
	}

	public void setSuspActInscUser(String suspActInscUser) {
		this.suspActInscUser = suspActInscUser;
	}

	public Long getIdWorkflowInstance() {
		return idWorkflowInstance;
	}

	public void setIdWorkflowInstance(Long idWorkflowInstance) {
		this.idWorkflowInstance = idWorkflowInstance;
	}

	public Long getCodeDocente() {
		return codeDocente;
	}

	public void setCodeDocente(Long codeDocente) {
		this.codeDocente = codeDocente;
	}

	public Long getIndividuoId() {
		return individuoId;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
		this.individuoId = individuo == null ? null : individuo.getIdIndividuo();
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public void setContascorrentes(Contascorrentes contascorrentes) {
		this.contascorrentes = contascorrentes;
	}

	public TableRequerimento getTableRequerimento() {
		return tableRequerimento;
	}

	public void setTableRequerimento(TableRequerimento tableRequerimento) {
		this.tableRequerimento = tableRequerimento;
	}

	public TableRequerimentoSit getTableRequerimentoSit() {
		return tableRequerimentoSit;
	}

	public void setTableRequerimentoSit(TableRequerimentoSit tableRequerimentoSit) {
		this.tableRequerimentoSit = tableRequerimentoSit;
	}

	/**
	 * The paths of the relations and fields of Requerimento under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public TableRequerimento.Relations tableRequerimento() {
			return new TableRequerimento.Relations(buildPath("tableRequerimento"));
		}

		public TableRequerimentoSit.Relations tableRequerimentoSit() {
			return new TableRequerimentoSit.Relations(buildPath("tableRequerimentoSit"));
		}

		public String IDREQUERIMENTO() {
			return buildPath("idRequerimento");
		}
	}
}
