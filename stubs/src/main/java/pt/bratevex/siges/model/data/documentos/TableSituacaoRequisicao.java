/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * TableSituacaoRequisicao, with only the members the module calls.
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
 * A situation of a request, with its notification settings.
 */
@Entity
@Table(name = "tbsituacao_requisicao")
public class TableSituacaoRequisicao extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_situacao_requisicao", columnDefinition = "decimal(10)")
	private Long codeSituacaoRequisicao;

	@Column(name = "descricao")
	private String descricao;

	@Lob
	@Column(name = "email_corpo")
	private String emailCorpo;

	@Column(name = "notificar_aluno")
	private String notificarAluno;

	@Column(name = "notificar_funcionario")
	private String notificarFuncionario;

	@Column(name = "obriga_justificacao")
	private String obrigaJustificacao;

	@Column(name = "permite_delegar")
	private String permiteDelegar;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getCodeSituacaoRequisicao() {
		return codeSituacaoRequisicao;
	}

	public void setCodeSituacaoRequisicao(Long codeSituacaoRequisicao) {
		this.codeSituacaoRequisicao = codeSituacaoRequisicao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEmailCorpo() {
		return emailCorpo;
	}

	public void setEmailCorpo(String emailCorpo) {
		this.emailCorpo = emailCorpo;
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

	public String getObrigaJustificacao() {
		return obrigaJustificacao;
	}

	public void setObrigaJustificacao(String obrigaJustificacao) {
		this.obrigaJustificacao = obrigaJustificacao;
	}

	public String getPermiteDelegar() {
		return permiteDelegar;
	}

	public void setPermiteDelegar(String permiteDelegar) {
		this.permiteDelegar = permiteDelegar;
	}

	/**
	 * The paths of the relations and fields of TableSituacaoRequisicao under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public String CODESITUACAOREQUISICAO() {
			return buildPath("codeSituacaoRequisicao");
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}
}
