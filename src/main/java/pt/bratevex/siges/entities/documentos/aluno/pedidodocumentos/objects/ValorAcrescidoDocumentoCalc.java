/*
 * Grid calculated field that renders a document row's value column as HTML. It shows the row's
 * description, followed by a padded div with an urgency-fee line and a delivery-fee line when the
 * row calls for them. Fees come from two maps built on first use and then kept for the life of the
 * instance. One holds active urgency fees keyed by ID string; the other holds delivery modes,
 * left-joined with their fee, keyed by code string. Percentage fees are applied to the row's
 * VALOR_TOTAL, while fixed fees are shown as stored. Both are formatted with "0.00" and the euros
 * suffix.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.utils.common.StringUtils;

public class ValorAcrescidoDocumentoCalc extends AbstractCalcField {

	private final Map<String,String> messages;
	private final ISIGESInstance siges;
	/**
	 * Both caches stay null until their getter is first called and are never refreshed afterwards.
	 */
	private Map<String, TableModoEntrega> cacheModosEntrega = null;
	private Map<String, TableTaxaUrgencia> cacheTaxasUrgencia = null;
	private DocumentosRules documentosRules;
	private Long codeInstituic;
	
	public ValorAcrescidoDocumentoCalc(ISIGESInstance siges, Map<String,String> messages, DocumentosRules documentosRules, Long codeInstituic) {
		this.siges = siges;
		this.messages = messages;
		this.documentosRules = documentosRules;
		this.codeInstituic = codeInstituic;
	}

	public Map<String, TableModoEntrega> getCacheModosEntrega() throws DataSetException {

		if (cacheModosEntrega == null) {
			this.cacheModosEntrega = new HashMap<String, TableModoEntrega>();

			// The left outer join keeps delivery modes that have no fee; for those
			// getTableTaxaModoEntrega is null, which getValue checks.
			for (TableModoEntrega modoEntrega : this.siges.getDocumentos().getTableModoEntregaDataSet().query()
			.addJoin(TableModoEntrega.FK().tableTaxaModoEntrega(),JoinType.LEFT_OUTER_JOIN)
					.asList())
				this.cacheModosEntrega.put(modoEntrega.getCodeModoEntrega().toString(), modoEntrega);
		}

		return this.cacheModosEntrega;
	}

	public Map<String, TableTaxaUrgencia> getCacheTaxasUrgencia() throws DataSetException {

		if (cacheTaxasUrgencia == null) {
			cacheTaxasUrgencia = new HashMap<String, TableTaxaUrgencia>();
			// Only rows with ativo = "S" are cached, so a row pointing at an inactive urgency fee
			// finds nothing and shows an empty span.
			for (TableTaxaUrgencia taxaUrgencia : this.siges.getDocumentos()
					.getTableTaxaUrgenciaDataSet()
					.query()
					.addFilter(new Filter("ativo",
							FilterType.EQUALS, "S")).asList()) {
				cacheTaxasUrgencia.put(taxaUrgencia.getId().toString(),
						taxaUrgencia);
			}
		}
		return this.cacheTaxasUrgencia;
	}

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		GenericBeanAttributes documento = (GenericBeanAttributes)record;
		StringBuffer buffer = new StringBuffer();
		StringBuffer bufferAddOns = new StringBuffer();

		// Acrescento a descrição dos documentos
		buffer.append(documento.getAttributeAsString("VALOR_TOTAL_DESC")); 

		// valor base
		String valorBase = documento.getAttributeAsString("VALOR_TOTAL");
		// An empty base becomes "0.00", and a comma becomes a dot so that new Double can parse it,
		// e.g. "12,50" becomes 12.50.
		if (StringUtils.isEmpty(valorBase))  valorBase = "0.00";
		else valorBase = valorBase.replace(',', '.');
		
		if ("true".equals(documento.getAttributeAsString("URGENCIA"))) {
			// Taxa de Urgencia
			String bufferTaxaUrgencia = "<span class=\"bold\">";
			if (StringUtils.isNotEmpty(documento.getAttributeAsString("TAXAURGENCIA"))) {
				try {
					TableTaxaUrgencia tbTaxaUrgencia = getCacheTaxasUrgencia().get(
							documento.getAttributeAsString("TAXAURGENCIA"));

					if (tbTaxaUrgencia != null) {
						
						if (StringUtils.isEmpty(valorBase))  valorBase = "0.00";
						
						// Se Ativo e Percentagem
						if(tbTaxaUrgencia.getModo().toString().equals("P") &&
								"S".equals(tbTaxaUrgencia.getAtivo())) {
							if (StringUtils.isNotEmpty(valorBase) && tbTaxaUrgencia.getPercentagem() != null) {
								// Example: base "20.00" with a 15 percent fee gives 3.0, formatted
								// as "3.00" plus the euros suffix. DecimalFormat uses the default
								// locale's symbols, so the separator may be a comma.
								Double valor = (new Double(valorBase) *tbTaxaUrgencia.getPercentagem()) / 100;
								String valorFinal = new DecimalFormat("0.00").format(valor);
								bufferTaxaUrgencia += valorFinal + " " + this.messages.get("eurosSuffix");
							}
						} else {  // Em Euros
							if (StringUtils.isNotEmpty(valorBase) && tbTaxaUrgencia.getValor() != null) {
								Double valor = tbTaxaUrgencia.getValor().doubleValue();
								String valorFinal = new DecimalFormat("0.00").format(valor);
								bufferTaxaUrgencia += valorFinal + " " + this.messages.get("eurosSuffix");
							}
						}
					}
				} catch (DataSetException e) {
					// A failed cache load is printed and the row renders without the urgency
					// amount.
					e.printStackTrace();
				}
			} 
			bufferTaxaUrgencia += "</span>";
			bufferAddOns.append(bufferTaxaUrgencia);
		}

		// Modo Entrega
		if (documento.getAttributeAsString("MODOENTREGA") != null 
				&& !"".equals(documento.getAttributeAsString("MODOENTREGA"))) {
			
			TableModoEntrega modoEntrega = null;
			
			try {
				// recuperar modo entrega
				modoEntrega = getCacheModosEntrega().get(
						documento.getAttributeAsString("MODOENTREGA"));
				
				// se modo entrega existir e tem taxa associada
				if(modoEntrega != null && modoEntrega.getTableTaxaModoEntrega() != null) {

					// separar taxas por '<br/>'
					if(bufferAddOns.length() > 0)
						bufferAddOns.append(" <br /> " );
					
					TableTaxaModoEntrega tbTaxaModoEntrega = modoEntrega.getTableTaxaModoEntrega();
				
					// Under shared-delivery mode the delivery fee is shown in gray instead of
					// bold.
					String bufferTaxaModoEntrega = "<span class=\"" 
							+ ((documentosRules.isModoPortesPartilhadosAtivo(codeInstituic)) ? "gray" : "bold") 
							+ "\">";

					// Under shared-delivery mode, a row whose MODO_COBRANCA_TX_MODO_ENTREGA is "P"
					// is prefixed with the shared-fee label and footnote marker 1.
					if (documentosRules.isModoPortesPartilhadosAtivo(codeInstituic)
							&& "P".equals(documento.getAttributeAsString("MODO_COBRANCA_TX_MODO_ENTREGA"))) {
						bufferTaxaModoEntrega +=  "(" + messages.get("taxaEntregaPartilhada") + ")<sup>1</sup>&nbsp;&nbsp;";
					}

					// Se Ativo e Percentagem
					if(tbTaxaModoEntrega.getModo().toString().equals("P") && "S".equals(tbTaxaModoEntrega.getAtivo())) {
						if (StringUtils.isNotEmpty(valorBase) && tbTaxaModoEntrega.getPercentagem() != null) {
							Double valor = (new Double(valorBase) *tbTaxaModoEntrega.getPercentagem()) / 100;
							String valorFinal = new DecimalFormat("0.00").format(valor);
							bufferTaxaModoEntrega += valorFinal + " " + messages.get("eurosSuffix");
						}
					} else {  // Em Euros
						// This branch covers every mode other than an active "P", including a "P"
						// fee not marked active, and shows the fixed value.
						if (StringUtils.isNotEmpty(valorBase) && tbTaxaModoEntrega.getValor() != null) {
							Double valor = tbTaxaModoEntrega.getValor().doubleValue();
							String valorFinal = new DecimalFormat("0.00").format(valor);
							bufferTaxaModoEntrega += valorFinal + " " + messages.get("eurosSuffix");
						}
					}
					
					bufferTaxaModoEntrega += "</span>";
					bufferAddOns.append(bufferTaxaModoEntrega);
				}
			} catch (DataSetException e) {
				// A failed cache load is printed and the delivery fee is left out.
				e.printStackTrace();
			}
		}
		
		// The padded div is added only when at least one fee span was produced.
		if(bufferAddOns.length() > 0) {
			buffer.append("<br/><div class=\"paddingtop10\">");
			buffer.append(bufferAddOns);
			buffer.append("</div>");
		}

		return buffer.toString();
	}

}
