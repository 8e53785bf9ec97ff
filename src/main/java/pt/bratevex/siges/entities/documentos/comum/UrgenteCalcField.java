/*
 * Grid column that shows an inline urgent-alert icon for requisitions flagged "S" and an empty
 * cell otherwise, sorting by the urgente field.
 */
package pt.bratevex.siges.entities.documentos.comum;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;

public class UrgenteCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "urgente";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos)record;

		// Calling equals on the literal means a null flag falls through to the empty result.
		if("S".equals(requisicao.getUrgente())){
			return "<img src=\"img/spacer.gif\" class=\"inlineAlert iconImageInlineGridLeft\" alt=\"Requisição urgente\" title=\"Requisição urgente\"/>";
		} else {
			return "";
		}
	}

}
