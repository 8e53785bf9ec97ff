/*
 * Stand-in for outside code (the SIGES student-records model, not available): ConfigDocumentos,
 * with only the members the module calls.
 */
package pt.bratevex.siges.model.data.documentos;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * The settings of document requests: row 1 is the general one, others belong to an institution.
 */
@Entity
@Table(name = "config_documentos")
public class ConfigDocumentos extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "ID", columnDefinition = "decimal(10)")
	private Long id;

	@Column(name = "expira_doc")
	private String expiraDoc;

	@Column(name = "nr_dias_expira", columnDefinition = "decimal(10)")
	private Long numberDiasExpira;

	@Column(name = "permite_alterar_valor_doc")
	private String permiteAlterarValorDoc;

	@Column(name = "momento_gera_emol", columnDefinition = "decimal(10)")
	private Long momentoGeraEmol;

	@Column(name = "cd_emolumento_taxas", columnDefinition = "decimal(10)")
	private Long codeEmolumentoTaxas;

	@Column(name = "modo_calc_tx_modo_entrega", columnDefinition = "decimal(10)")
	private Long modoCalcTxModoEntrega;

	@Column(name = "cd_emol_tx_modo_entrega", columnDefinition = "decimal(10)")
	private Long codeEmolTxModoEntrega;

	@Column(name = "lim_doc_tx_modo_entrega", columnDefinition = "decimal(10)")
	private Long limDocTxModoEntrega;

	@Column(name = "estados_permitem_cancelar")
	private String estadosPermitemCancelar;

	@Column(name = "emol_sep_taxas")
	private String emolSepTaxas;

	@Column(name = "CD_INSTITUICAO", columnDefinition = "decimal(10)", insertable = false, updatable = false)
	private Long tableInstituicId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INSTITUICAO")
	private TableInstituic tableInstituic;

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * The record with this id, or null. It comes detached from the session, so that a caller may give it
	 * another id (or none) and insert it as a new record while the one read stays as it is.
	 */
	public static ConfigDocumentos getInstance(Long id) throws DataSetException {
		ConfigDocumentos record = new HibernateDataSet<ConfigDocumentos>(ConfigDocumentos.class).get(id);
		if (record != null)
			HibernateUtil.getSession().evict(record);
		return record;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getExpiraDoc() {
		return expiraDoc;
	}

	public void setExpiraDoc(String expiraDoc) {
		this.expiraDoc = expiraDoc;
	}

	public Long getNumberDiasExpira() {
		return numberDiasExpira;
	}

	public void setNumberDiasExpira(Long numberDiasExpira) {
		this.numberDiasExpira = numberDiasExpira;
	}

	public String getPermiteAlterarValorDoc() {
		return permiteAlterarValorDoc;
	}

	public void setPermiteAlterarValorDoc(String permiteAlterarValorDoc) {
		this.permiteAlterarValorDoc = permiteAlterarValorDoc;
	}

	public Long getMomentoGeraEmol() {
		return momentoGeraEmol;
	}

	public void setMomentoGeraEmol(Long momentoGeraEmol) {
		this.momentoGeraEmol = momentoGeraEmol;
	}

	public Long getCodeEmolumentoTaxas() {
		return codeEmolumentoTaxas;
	}

	public void setCodeEmolumentoTaxas(Long codeEmolumentoTaxas) {
		this.codeEmolumentoTaxas = codeEmolumentoTaxas;
	}

	public Long getModoCalcTxModoEntrega() {
		return modoCalcTxModoEntrega;
	}

	public void setModoCalcTxModoEntrega(Long modoCalcTxModoEntrega) {
		this.modoCalcTxModoEntrega = modoCalcTxModoEntrega;
	}

	public Long getCodeEmolTxModoEntrega() {
		return codeEmolTxModoEntrega;
	}

	public void setCodeEmolTxModoEntrega(Long codeEmolTxModoEntrega) {
		this.codeEmolTxModoEntrega = codeEmolTxModoEntrega;
	}

	public Long getLimDocTxModoEntrega() {
		return limDocTxModoEntrega;
	}

	public void setLimDocTxModoEntrega(Long limDocTxModoEntrega) {
		this.limDocTxModoEntrega = limDocTxModoEntrega;
	}

	public String getEstadosPermitemCancelar() {
		return estadosPermitemCancelar;
	}

	public void setEstadosPermitemCancelar(String estadosPermitemCancelar) {
		this.estadosPermitemCancelar = estadosPermitemCancelar;
	}

	public String getEmolSepTaxas() {
		return emolSepTaxas;
	}

	public void setEmolSepTaxas(String emolSepTaxas) {
		this.emolSepTaxas = emolSepTaxas;
	}

	public Long getTableInstituicId() {
		return tableInstituicId;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public void setTableInstituic(TableInstituic tableInstituic) {
		this.tableInstituic = tableInstituic;
		this.tableInstituicId = tableInstituic == null ? null : tableInstituic.getCodeInstituic();
	}

	/**
	 * The paths of the relations and fields of ConfigDocumentos under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
