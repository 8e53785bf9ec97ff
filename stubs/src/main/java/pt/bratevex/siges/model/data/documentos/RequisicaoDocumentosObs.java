/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * RequisicaoDocumentosObs, with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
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
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * An observation written on a request, with the action that gave rise to it.
 */
@Entity
@Table(name = "requisicao_documentos_obs")
public class RequisicaoDocumentosObs extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_reqdoc_obs", columnDefinition = "decimal(10)")
	private Long idReqdocObs;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "data")
	private Date data;

	@Column(name = "observacao")
	private String observacao;

	@Column(name = "publico")
	private String publico;

	@Column(name = "id_documento", columnDefinition = "decimal(18)")
	private Long idDocumento;

	@Column(name = "accao")
	private String accao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "nr_requisicao")
	private RequisicaoDocumentos requisicaoDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_funcionario")
	private Funcionarios funcionarios;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdReqdocObs() {
		return idReqdocObs;
	}

	public void setIdReqdocObs(Long idReqdocObs) {
		this.idReqdocObs = idReqdocObs;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getPublico() {
		return publico;
	}

	public void setPublico(String publico) {
		this.publico = publico;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public String getAccao() {
		return accao;
	}

	public void setAccao(String accao) {
		this.accao = accao;
	}

	public RequisicaoDocumentos getRequisicaoDocumentos() {
		return requisicaoDocumentos;
	}

	public void setRequisicaoDocumentos(RequisicaoDocumentos requisicaoDocumentos) {
		this.requisicaoDocumentos = requisicaoDocumentos;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	/**
	 * The paths of the relations and fields of RequisicaoDocumentosObs under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public RequisicaoDocumentos.Relations requisicaoDocumentos() {
			return new RequisicaoDocumentos.Relations(buildPath("requisicaoDocumentos"));
		}
	}
}
