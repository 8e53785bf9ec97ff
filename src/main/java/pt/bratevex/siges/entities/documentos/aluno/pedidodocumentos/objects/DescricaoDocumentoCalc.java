/*
 * Formats the description cell of a requested-document grid row as HTML. It starts with the
 * document title. When they apply, it adds lines for the urgency charge, the delivery mode and its
 * charge, the validity period, the academic year and the observations, and wraps these in one
 * padded div. Delivery modes, validity periods and active urgency rates are each read once per
 * instance by lazy getters. They are then served from maps keyed by each code's string form, so
 * every later row reuses the same lookup data.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TablePeriodosValidade;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures;
import pt.bratevex.utils.common.StringUtils;

public class DescricaoDocumentoCalc extends AbstractCalcField {

	/**
	 * Localised texts by key; values are concatenated straight into the HTML, so a missing key
	 * shows up as the text null.
	 */
	private final Map<String, String> messages;
	private final ISIGESInstance siges;
	/**
	 * Each cache stays null until its getter first runs; after that the same map is reused for the
	 * life of the instance and nothing here refreshes it.
	 */
	private Map<String, TableModoEntrega>   cacheModosEntrega = null;
    private Map<String, TablePeriodosValidade>   cachePeriodosValidade = null;
    private Map<String, TableTaxaUrgencia> cacheTaxasUrgencia = null;

    private Long codeInstituic;
    private DocumentosRules	documentosRules;
	

    public DescricaoDocumentoCalc (ISIGESInstance siges, Map<String, String> stageMessages, DocumentosRules documentosRules, Long codeInstituic) {
		this.siges = siges;
		this.messages = stageMessages;
		this.documentosRules = documentosRules;
		this.codeInstituic = codeInstituic;
	}
	
	/**
	 * Loads every delivery mode with a left outer join to its charge, so modes with no charge are
	 * kept and return null from getTableTaxaModoEntrega. Keys are the mode code as a string,
	 * matching the MODOENTREGA lookup in getValue; a duplicate code would keep the last row read.
	 */
	public Map<String, TableModoEntrega> getCacheModosEntrega() throws DataSetException {
		if (this.cacheModosEntrega == null) {
			cacheModosEntrega = new HashMap<String, TableModoEntrega>();
			for (TableModoEntrega modoEntrega : siges.getDocumentos().
					getTableModoEntregaDataSet().query().addJoin(TableModoEntrega.FK().tableTaxaModoEntrega(), JoinType.LEFT_OUTER_JOIN).asList())
				cacheModosEntrega.put(modoEntrega.getCodeModoEntrega().toString(), modoEntrega);
		}
		return cacheModosEntrega;
	}
	
	/**
	 * Same lazy pattern for validity periods, keyed by the period code's string form as found in
	 * the PERIODOVALIDADE attribute.
	 */
	public Map<String, TablePeriodosValidade> getCachePeriodosValidade() throws DataSetException {
		if (this.cachePeriodosValidade == null) {
			cachePeriodosValidade = new HashMap<String, TablePeriodosValidade>();
			for (TablePeriodosValidade periodo : siges.getDocumentos().getTablePeriodosValidadeDataSet().query().asList())
				cachePeriodosValidade.put(periodo.getCodePeriodoValidade().toString(), periodo);				
		}
		return cachePeriodosValidade;
	}
	
	/**
	 * Only urgency rates whose ativo column equals S are loaded, keyed by id as a string. A
	 * TAXAURGENCIA id of an inactive rate finds nothing, so the row shows the urgent label with no
	 * charge text.
	 */
	public Map<String, TableTaxaUrgencia> getCacheTaxasUrgencia() throws DataSetException {
		if (this.cacheTaxasUrgencia == null) {
			cacheTaxasUrgencia = new HashMap<String, TableTaxaUrgencia>();
			for (TableTaxaUrgencia taxaUrgencia : siges.getDocumentos().getTableTaxaUrgenciaDataSet().query().addFilter(new Filter("ativo", FilterType.EQUALS, "S")).asList())
				cacheTaxasUrgencia.put(taxaUrgencia.getId().toString(), taxaUrgencia);				
		}
		return cacheTaxasUrgencia;
	}

	/**
	 * Returns null, so no field is given for ordering this calculated column.
	 */
	@Override
	public String getOrderByField() {
		
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		GenericBeanAttributes documento = (GenericBeanAttributes) record;
		// buffer holds the title, and bufferAddOns gathers the extra lines. Each later line is
		// prefixed with a break only when something is already there, so the first add-on never
		// starts with a break.
		StringBuffer buffer    = new StringBuffer();
		StringBuffer bufferAddOns = new StringBuffer();
		
		buffer.append(documento.getAttributeAsString("TITULO"));
		
		
		// URGENCIA is compared with the literal string true; any other value, including null,
		// skips the urgency part.
		if ("true".equals(documento.getAttributeAsString("URGENCIA"))) {		   
			String bufferTaxaUrgencia =  "<span class=\"bold\">"+messages.get("pedidoUrgente");
			if (StringUtils.isNotEmpty(documento.getAttributeAsString("TAXAURGENCIA")))
				try {
					TableTaxaUrgencia tbTaxaUrgencia = this.getCacheTaxasUrgencia().get(documento.getAttributeAsString("TAXAURGENCIA"));
					if (tbTaxaUrgencia != null) {
						// Mode P with a percentage shows the percentage; otherwise a fixed value
						// is shown if one is present. For example, mode P with percentage 10 gives
						// the urgent label, then an opening parenthesis, the acresce text, 10, the
						// percentage suffix, a space, the base-value and to-value texts, and a
						// closing parenthesis. The ativo check repeats the filter already applied
						// when the cache was loaded.
						if  ((tbTaxaUrgencia.getModo().toString().equals("P")) && ("S".equals(tbTaxaUrgencia.getAtivo())) && (tbTaxaUrgencia.getPercentagem()!=null)) 
							bufferTaxaUrgencia += " ("+messages.get("acresce")+tbTaxaUrgencia.getPercentagem()+messages.get("percentagemSuffix")+" "+messages.get("doValorBase")+messages.get("aoValor")+")"; 
					    else if ("S".equals(tbTaxaUrgencia.getAtivo()) &&tbTaxaUrgencia.getValor()!=null)
						         bufferTaxaUrgencia+=" ("+messages.get("acresce")+tbTaxaUrgencia.getValor()+ " "+messages.get("eurosSuffix")+ " "+messages.get("aoValor")+")";	
					}
		        } catch (DataSetException e) {
					// On a load failure the trace is printed, and the urgency label is still
					// closed and appended, only without the charge text.
					e.printStackTrace();
				}
			bufferTaxaUrgencia+="</span>";
			bufferAddOns.append(bufferTaxaUrgencia);
		}
		
		if ((documento.getAttributeAsString("MODOENTREGA") != null) && (!"".equals(documento.getAttributeAsString("MODOENTREGA"))) ) {
			if (bufferAddOns.length() > 0) {
				bufferAddOns.append(" <br /> ");
			}
			try {			
				TableModoEntrega modoEntrega = this.getCacheModosEntrega().get(documento.getAttributeAsString("MODOENTREGA"));
				// The span is gray when shared postage mode is active for the institution given to
				// the constructor, and bold otherwise.
				String bufferModoEntrega = "<span class=\"" + (documentosRules.isModoPortesPartilhadosAtivo(codeInstituic) ? "gray":"bold")  +"\">"+this.getCacheModosEntrega().get(documento.getAttributeAsString("MODOENTREGA")).getDescricao();
				
				// This is null for modes with no joined charge, and then only the description is
				// shown. Charge text follows the same percentage-before-value order as the urgency
				// charge.
				if (modoEntrega.getTableTaxaModoEntrega() != null) {
					TableTaxaModoEntrega taxaModoEntrega = modoEntrega.getTableTaxaModoEntrega();
					if ((taxaModoEntrega.getModo().toString().equals("P")) && ("S".equals(taxaModoEntrega.getAtivo())) && (taxaModoEntrega.getPercentagem()!=null)) 
			        	bufferModoEntrega += " ("+messages.get("acresce")+taxaModoEntrega.getPercentagem()+messages.get("percentagemSuffix")+" "+messages.get("doValorBase")+messages.get("aoValor")+")"; 
			        else if ((taxaModoEntrega.getValor() != null)&&("S".equals(taxaModoEntrega.getAtivo())))
			        	bufferModoEntrega += " ("+messages.get("acresce")+taxaModoEntrega.getValor()+" "+messages.get("eurosSuffix")+" "+messages.get("aoValor")+")";	
			    }	
				bufferModoEntrega+="</span>";
				 bufferAddOns.append(bufferModoEntrega);
			} catch (DataSetException e) {
				// If the cache load fails, nothing for the delivery mode is appended.
				e.printStackTrace();
			}
		}
		
		
		if ((documento.getAttributeAsString("PERIODOVALIDADE") != null) && (!"".equals(documento.getAttributeAsString("PERIODOVALIDADE")))) {
			if (bufferAddOns.length() > 0) { 	
				bufferAddOns.append(" <br /> ");
			}
			try {
				// The validity label text is fixed here rather than taken from messages.
				bufferAddOns.append("<span class=\"bold\">Validade: "+ this.getCachePeriodosValidade().get(documento.getAttributeAsString("PERIODOVALIDADE")).getDescricao()+"</span>");
			} catch (DataSetException e) {
				e.printStackTrace();
			}
		}
		
		
		// A filled academic year is shown with its description from the stored procedure. When the
		// year is empty and the template context is L, the highlighted anoLetivoObrigatorio notice
		// is shown instead.
		if (StringUtils.isNotEmpty(documento.getAttributeAsString("ANOLECTIVO"))) {
			if (bufferAddOns.length() > 0) {
				bufferAddOns.append(" <br /> ");
			}				
			bufferAddOns.append("<span class=\"bold\">"+messages.get("anoLectivo")+":&nbsp;"
				+ SIGESStoredProcedures.getAnoLectivoDescription(documento.getAttributeAsString("ANOLECTIVO"))
				+ "</span>");
		} else if ("L".equals(documento.getAttribute("CONTEXTO_TEMPLATE"))) {
			if (bufferAddOns.length() > 0) 
				bufferAddOns.append(" <br /> ");
			bufferAddOns.append("<span class=\"destaque \">"+messages.get("anoLetivoObrigatorio")+"</span>");
		}		
		
		/* Requerido preencher obs */
		if (documento.getAttributeAsString("OBSERVACOES") != null && !"".equals(documento.getAttributeAsString("OBSERVACOES"))) {
			// Observations are HTML-escaped before insertion, so markup characters in them show as
			// text. This add-on uses a small padded div as its separator instead of the plain
			// break. With no observations and OBRIG_REQ_PREENCHER_OBS set to S, the observacoesTip
			// hint is shown instead.
			if (bufferAddOns.length() > 0) 
				bufferAddOns.append("<br/><div class=\"paddingtop5\"></div>");
			bufferAddOns.append("<span class=\"bold\">Observações:</span> "+StringEscapeUtils.escapeHtml(documento.getAttributeAsString("OBSERVACOES")));
		} else if ("S".equals(documento.getAttributeAsString("OBRIG_REQ_PREENCHER_OBS"))) {
			if (bufferAddOns.length() > 0)
				bufferAddOns.append(" <br /> ");
			bufferAddOns.append("<span class=\"destaque \">" + messages.get("observacoesTip") + "</span>");
		}
			
		// The wrapper div is added only when at least one add-on was produced, so a plain row is
		// just the title.
		if (bufferAddOns.length() > 0) {
			buffer.append("<br/><div class=\"padding10\">");
			buffer.append(bufferAddOns);
			buffer.append("</div>");
		}
		
		return buffer.toString();
	}

}
