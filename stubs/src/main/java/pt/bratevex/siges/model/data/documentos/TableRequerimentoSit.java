/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableRequerimentoSit, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;

/**
 * A situation of a petition, with its notification settings.
 */
@Entity
@Table(name = "tbrequerimento_sit")
public class TableRequerimentoSit extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_situacao", columnDefinition = "decimal(10)")
	private Long codeSituacao;

	@Column(name = "ds_situacao")
	private String descSituacao;

	@Lob
	@Column(name = "corpo_email")
	private String corpoEmail;

	@Column(name = "notificar_aluno")
	private String notificarAluno;

	@Column(name = "notificar_funcionario")
	private String notificarFuncionario;

	@Column(name = "permite_delegar")
	private String permiteDelegar;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeSituacao() {
		return codeSituacao;
	}

	public void setCodeSituacao(Long codeSituacao) {
		this.codeSituacao = codeSituacao;
	}

	public String getDescSituacao() {
		return descSituacao;
	}

	public void setDescSituacao(String descSituacao) {
		this.descSituacao = descSituacao;
	}

	public String getCorpoEmail() {
		return corpoEmail;
	}

	public void setCorpoEmail(String corpoEmail) {
		this.corpoEmail = corpoEmail;
	}

	public String getNotificarAluno() {
		return notificarAluno;
	}

	public void setNotificarAluno(String notificarAluno) {
		this.notificarAluno = notificarAluno;
	}

	public String getNotificarFuncionario() {
		return notificarFuncionario;
	}

	public void setNotificarFuncionario(String notificarFuncionario) {
		this.notificarFuncionario = notificarFuncionario;
	}

	public String getPermiteDelegar() {
		return permiteDelegar;
	}

	public void setPermiteDelegar(String permiteDelegar) {
		this.permiteDelegar = permiteDelegar;
	}

	/**
	 * The paths of the relations and fields of TableRequerimentoSit under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODESITUACAO() {
			return buildPath("codeSituacao");
		}

		public String DESCSITUACAO() {
			return buildPath("descSituacao");
		}
	}
}
