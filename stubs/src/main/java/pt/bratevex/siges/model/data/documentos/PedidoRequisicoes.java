/*
 * Stand-in for outside code (the SIGES student-records model, not available): PedidoRequisicoes,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.siges.Individuo;

/**
 * An order of documents made by one person; it holds the requests (RequisicaoDocumentos).
 */
@Entity
@Table(name = "pedido_requisicoes")
public class PedidoRequisicoes extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_pedido", columnDefinition = "decimal(10)")
	private Long idPedido;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_pedido")
	private Date datePedido;

	@Column(name = "pagamento_mb")
	private String pagamentoMb;

	@Column(name = "id_individuo", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long individuoId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_individuo")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "nr_conta")
	private Contascorrentes contascorrentes;

	@OneToMany(mappedBy = "pedidoRequisicoes")
	private Set<RequisicaoDocumentos> requisicaoDocumentoses = new HashSet<RequisicaoDocumentos>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(Long idPedido) {
		this.idPedido = idPedido;
	}

	public Date getDatePedido() {
		return datePedido;
	}

	public void setDatePedido(Date datePedido) {
		this.datePedido = datePedido;
	}

	public String getPagamentoMb() {
		return pagamentoMb;
	}

	public void setPagamentoMb(String pagamentoMb) {
		this.pagamentoMb = pagamentoMb;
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

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public void setContascorrentes(Contascorrentes contascorrentes) {
		this.contascorrentes = contascorrentes;
	}

	public Set<RequisicaoDocumentos> getRequisicaoDocumentoses() {
		return requisicaoDocumentoses;
	}

	public void setRequisicaoDocumentoses(Set<RequisicaoDocumentos> requisicaoDocumentoses) {
		this.requisicaoDocumentoses = requisicaoDocumentoses;
	}

	/**
	 * The paths of the relations and fields of PedidoRequisicoes under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public RequisicaoDocumentos.Relations requisicaoDocumentoses() {
			return new RequisicaoDocumentos.Relations(buildPath("requisicaoDocumentoses"));
		}

		public String DATEPEDIDO() {
			return buildPath("datePedido");
		}

		public String IDPEDIDO() {
			return buildPath("idPedido");
		}
	}
}
