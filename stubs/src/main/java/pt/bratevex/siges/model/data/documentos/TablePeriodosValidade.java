/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TablePeriodosValidade, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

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
 * A validity period of a document.
 */
@Entity
@Table(name = "tbperiodos_validade")
public class TablePeriodosValidade extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_periodo_validade", columnDefinition = "decimal(10)")
	private Long codePeriodoValidade;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "total_dias", columnDefinition = "decimal(10)")
	private Long totalDias;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodePeriodoValidade() {
		return codePeriodoValidade;
	}

	public void setCodePeriodoValidade(Long codePeriodoValidade) {
		this.codePeriodoValidade = codePeriodoValidade;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Long getTotalDias() {
		return totalDias;
	}

	public void setTotalDias(Long totalDias) {
		this.totalDias = totalDias;
	}

	/**
	 * The paths of the relations and fields of TablePeriodosValidade under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODEPERIODOVALIDADE() {
			return buildPath("codePeriodoValidade");
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}
}
