/*
 * Builds the charge note and the e-mail availability note for one delivery-mode row of a grid, and
 * returns an empty string when neither applies.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.utils.common.StringUtils;

public class DescricaoModoEntregaCalcField extends AbstractCalcField{
	Map<String, String> messages;
	
    public DescricaoModoEntregaCalcField(Map<String, String> messages) {
    	this.messages = messages;
	}
	@Override
	public String getOrderByField() {

		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String result="";
		
		TableModoEntrega modoEntrega = (TableModoEntrega)record;
	
		// A charge is described only when it exists and its ativo is S. Mode P with a percentage
		// takes precedence over a fixed value, the same order used in the document description
		// cell.
		if ((modoEntrega.getTableTaxaModoEntrega()!=null)&&("S".equals(modoEntrega.getTableTaxaModoEntrega().getAtivo()))) {
			 if  ((modoEntrega.getTableTaxaModoEntrega().getModo().toString().equals("P")) && (modoEntrega.getTableTaxaModoEntrega().getPercentagem()!=null)) 
				 result = messages.get("acresce")+modoEntrega.getTableTaxaModoEntrega().getPercentagem()+messages.get("percentagemSuffix")+" "+messages.get("doValorBase")+messages.get("aoValor"); 
		    else if (modoEntrega.getTableTaxaModoEntrega().getValor()!=null)
		    	 result = messages.get("acresce")+modoEntrega.getTableTaxaModoEntrega().getValor()+" "+messages.get("eurosSuffix")+" "+messages.get("aoValor");				
		}
		
		// A mode whose dispViaEmail is N adds the dispDocViaEmail text, preceded by a line break
		// only if a charge text came first.
		if (modoEntrega.getDispViaEmail().equals("N")) {
			 if(!StringUtils.isEmpty(result))
				 result += "<br />";		
			 result += messages.get("dispDocViaEmail");
		}		
		return result;
	}

}
