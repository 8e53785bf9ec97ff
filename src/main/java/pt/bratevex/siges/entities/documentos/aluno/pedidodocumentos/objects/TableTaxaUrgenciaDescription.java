/*
 * Grid calculated field that turns an urgency-fee record into a description text built from
 * message-map entries.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;

public class TableTaxaUrgenciaDescription extends AbstractCalcField {

	protected Map<String, String> messages;
	
	/**
	 * Obtém uma instância desta classe
	 * 
	 * @param messages
	 *            mapa das mensagem externas
	 */
	public TableTaxaUrgenciaDescription(Map<String, String> messages) {
		this.messages = messages;
	}
	
	/**
	 * Returns null, so this calculated field gives no sort field.
	 */
	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		
		String result = "";
		
		TableTaxaUrgencia tbTaxaUrgencia = (TableTaxaUrgencia) record;
		
		// Mode "P" describes a percentage added to the base value; any other mode describes a
		// fixed amount with the euros suffix. If the figure for the chosen mode is null, an empty
		// string is returned.
		if(tbTaxaUrgencia.getModo().toString().equals("P")) {
			if(tbTaxaUrgencia.getPercentagem() != null)
				result = messages.get("acresce") + tbTaxaUrgencia.getPercentagem() + messages.get("percentagemSuffix") + " " + messages.get("doValorBase") + messages.get("aoValor");
		} else {  // Em Euros
			if(tbTaxaUrgencia.getValor() != null)
				result = messages.get("acresce") + tbTaxaUrgencia.getValor() + " " + messages.get("eurosSuffix") + " " + messages.get("aoValor");
		}

		
		return result;
	}
}
