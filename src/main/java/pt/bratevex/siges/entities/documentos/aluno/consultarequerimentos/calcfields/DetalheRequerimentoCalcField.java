/*
 * Builds an icon link for each request row that opens the DetalheRequerimento stage for that
 * request. The 'detalhe' label comes from the messages map supplied at construction.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.DetalheRequerimento;
import pt.bratevex.siges.model.data.documentos.Requerimento;

public class DetalheRequerimentoCalcField extends AbstractCalcField {

	Map<String, String> stageMessages;
	
	public DetalheRequerimentoCalcField(Map<String, String> stageMessages) {
		
		this.stageMessages = stageMessages;
		
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String CalcFieldID) {
		
		Requerimento requerimento = (Requerimento) record;
		
		// For request 42 the stage link carries idRequerimento=42. The same 'detalhe' text serves
		// as the image alt text and the link title.
		return TagLibUtils.getLink(TagLibUtils.getStageLink(DetalheRequerimento.class.getSimpleName(), "", "idRequerimento="+requerimento.getIdRequerimento()), 
				null, 
				"<img src=\"img/icon_editdata_s.png\" alt=\""+stageMessages.get("detalhe")+"\">", 
				stageMessages.get("detalhe"), 
				null, 
				"class=\"borderNone\"");
		
	}

}
