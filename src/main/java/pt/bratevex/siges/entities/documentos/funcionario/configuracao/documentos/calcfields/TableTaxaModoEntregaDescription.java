/*
 * Renders a grid cell as HTML for a delivery-mode fee record. It shows bold labels from the
 * injected message map, then the description, then either a percentage or a fixed amount,
 * depending on the record's mode.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;

public class TableTaxaModoEntregaDescription extends AbstractCalcField {
	
	protected Map<String, String> messages;
	public TableTaxaModoEntregaDescription(Map<String, String> messages) {
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		String result = "";
		TableTaxaModoEntrega tbModoEntrega = (TableTaxaModoEntrega) record;
		result = "<b>"+messages.get("descricao")+": </b>"+tbModoEntrega.getDescricao();
		// Mode "P" shows the percentage with its suffix, and any other mode shows the value with
		// the euro suffix. A null amount prints as "0". getModo() must be non-null, since toString
		// is called on it.
		result += "P".equals(tbModoEntrega.getModo().toString()) ? 
					" <b>"+messages.get("percentagem")+": </b>"+(tbModoEntrega.getPercentagem() == null ? "0" : tbModoEntrega.getPercentagem())+" "+messages.get("percentagemSuffix")
					:
					" <b>"+messages.get("valor")+": </b>"+(tbModoEntrega.getValor() == null ? "0" : tbModoEntrega.getValor())+" "+messages.get("eurSuffix");
	
		return result;
	}

}
