/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableRequerimento,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * A kind of petition.
 */
@Entity
@Table(name = "tbrequerimento")
public class TableRequerimento extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_requerimento", columnDefinition = "decimal(10)")
	private Long codeRequerimento;

	@Column(name = "ds_requerimento")
	private String descRequerimento;

	@Column(name = "resumo")
	private String resumo;

	@Column(name = "susp_act_insc")
	private String suspActInsc;

	@Column(name = "activo")
	private String activo;

	@Column(name = "valor")
	private BigDecimal valor;

	@Column(name = "limite_dias_pag", columnDefinition = "decimal(10)")
	private Long limiteDiasPag;

	@Column(name = "id_template", columnDefinition = "decimal(18)")
	private Long idTemplate;

	@Column(name = "instrucoes")
	private String instrucoes;

	@Column(name = "workflow_id")
	private String workflowId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_emolume")
	private TableEmolume tableEmolume;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_instituicao")
	private TableInstituic tableInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	@OneToMany(mappedBy = "tableRequerimento")
	private Set<TableRequerimentoFunc> tableRequerimentoFuncs = new HashSet<TableRequerimentoFunc>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeRequerimento() {
		return codeRequerimento;
	}

	public void setCodeRequerimento(Long codeRequerimento) {
		this.codeRequerimento = codeRequerimento;
	}

	public String getDescRequerimento() {
		return descRequerimento;
	}

	public void setDescRequerimento(String descRequerimento) {
		this.descRequerimento = descRequerimento;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getSuspActInsc() {
		return suspActInsc;
	}

	public void setSuspActInsc(String suspActInsc) {
		this.suspActInsc = suspActInsc;
	}

	public String getActivo() {
		return activo;
	}

	public void setActivo(String activo) {
		this.activo = activo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Long getLimiteDiasPag() {
		return limiteDiasPag;
	}

	public void setLimiteDiasPag(Long limiteDiasPag) {
		this.limiteDiasPag = limiteDiasPag;
	}

	public Long getIdTemplate() {
		return idTemplate;
	}

	public void setIdTemplate(Long idTemplate) {
		this.idTemplate = idTemplate;
	}

	public String getInstrucoes() {
		return instrucoes;
	}

	public void setInstrucoes(String instrucoes) {
		this.instrucoes = instrucoes;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public TableEmolume getTableEmolume() {
		return tableEmolume;
	}

	public void setTableEmolume(TableEmolume tableEmolume) {
		this.tableEmolume = tableEmolume;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public Set<TableRequerimentoFunc> getTableRequerimentoFuncs() {
		return tableRequerimentoFuncs;
	}

	public void setTableRequerimentoFuncs(Set<TableRequerimentoFunc> tableRequerimentoFuncs) {
		this.tableRequerimentoFuncs = tableRequerimentoFuncs;
	}

	/**
	 * The paths of the relations and fields of TableRequerimento under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableEmolume.Relations tableEmolume() {
			return new TableEmolume.Relations(buildPath("tableEmolume"));
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public TableRequerimentoFunc.Relations tableRequerimentoFuncs() {
			return new TableRequerimentoFunc.Relations(buildPath("tableRequerimentoFuncs"));
		}

		public String CODEREQUERIMENTO() {
			return buildPath("codeRequerimento");
		}

		public String DESCREQUERIMENTO() {
			return buildPath("descRequerimento");
		}
	}
}
