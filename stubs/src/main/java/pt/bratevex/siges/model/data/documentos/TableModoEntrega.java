/*
 * Stand-in for outside code (the SIGES student-records model, not available): TableModoEntrega,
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
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * A delivery mode of documents.
 */
@Entity
@Table(name = "tbmodo_entrega")
public class TableModoEntrega extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "cd_modo_entrega", columnDefinition = "decimal(10)")
	private Long codeModoEntrega;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "disp_via_email")
	private String dispViaEmail;

	@Column(name = "disp_upload_doc")
	private String dispUploadDoc;

	@Column(name = "acrescimo")
	private BigDecimal acrescimo;

	@Column(name = "desconto")
	private BigDecimal desconto;

	@Column(name = "entrega_papel")
	private String entregaPapel;

	@Column(name = "resumo")
	private String resumo;

	@Column(name = "sigla")
	private String sigla;

	@Column(name = "tempo_entrega", columnDefinition = "decimal(10)")
	private Long tempoEntrega;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_taxa_modo_entrega")
	private TableTaxaModoEntrega tableTaxaModoEntrega;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "cd_situacao_requisicao")
	private TableSituacaoRequisicao tableSituacaoRequisicao;

	@OneToMany(mappedBy = "tableModoEntrega")
	private Set<AssocGruposModoEntrega> assocGruposModoEntregas = new HashSet<AssocGruposModoEntrega>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The records of this entity in the thread's session.
	 */
	public static IDataSet<TableModoEntrega> getDataSetInstance() {
		return new HibernateDataSet<TableModoEntrega>(TableModoEntrega.class);
	}

	public Long getCodeModoEntrega() {
		return codeModoEntrega;
	}

	public void setCodeModoEntrega(Long codeModoEntrega) {
		this.codeModoEntrega = codeModoEntrega;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDispViaEmail() {
		return dispViaEmail;
	}

	public void setDispViaEmail(String dispViaEmail) {
		this.dispViaEmail = dispViaEmail;
	}

	public String getDispUploadDoc() {
		return dispUploadDoc;
	}

	public void setDispUploadDoc(String dispUploadDoc) {
		this.dispUploadDoc = dispUploadDoc;
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public String getEntregaPapel() {
		return entregaPapel;
	}

	public void setEntregaPapel(String entregaPapel) {
		this.entregaPapel = entregaPapel;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public Long getTempoEntrega() {
		return tempoEntrega;
	}

	public void setTempoEntrega(Long tempoEntrega) {
		this.tempoEntrega = tempoEntrega;
	}

	public TableTaxaModoEntrega getTableTaxaModoEntrega() {
		return tableTaxaModoEntrega;
	}

	public void setTableTaxaModoEntrega(TableTaxaModoEntrega tableTaxaModoEntrega) {
		this.tableTaxaModoEntrega = tableTaxaModoEntrega;
	}

	public TableSituacaoRequisicao getTableSituacaoRequisicao() {
		return tableSituacaoRequisicao;
	}

	public void setTableSituacaoRequisicao(TableSituacaoRequisicao tableSituacaoRequisicao) {
		this.tableSituacaoRequisicao = tableSituacaoRequisicao;
	}

	public Set<AssocGruposModoEntrega> getAssocGruposModoEntregas() {
		return assocGruposModoEntregas;
	}

	public void setAssocGruposModoEntregas(Set<AssocGruposModoEntrega> assocGruposModoEntregas) {
		this.assocGruposModoEntregas = assocGruposModoEntregas;
	}

	/**
	 * The paths of the relations and fields of TableModoEntrega under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public AssocGruposModoEntrega.Relations assocGruposModoEntregas() {
			return new AssocGruposModoEntrega.Relations(buildPath("assocGruposModoEntregas"));
		}

		public TableTaxaModoEntrega.Relations tableTaxaModoEntrega() {
			return new TableTaxaModoEntrega.Relations(buildPath("tableTaxaModoEntrega"));
		}

		public String CODEMODOENTREGA() {
			return buildPath("codeModoEntrega");
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}

		public String DISPUPLOADDOC() {
			return buildPath("dispUploadDoc");
		}
	}
}
