/*
 * Renders, for each request, an edit icon that links to the DetalheGestaoRequerimento stage with
 * the request id as a parameter, using the "detalhe" message as both the icon's alt text and the
 * link title.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.DetalheGestaoRequerimento;
import pt.bratevex.siges.model.data.documentos.Requerimento;

public class DetalheGestaoRequerimentoCalcField extends AbstractCalcField {

	Map<String, String> stageMessages;
	
	public DetalheGestaoRequerimentoCalcField(Map<String, String> stageMessages) {
		this.stageMessages = stageMessages;
	}
	
	@Override
	public String getOrderByField() {

		return null;
	}

	public String getValue(Object record, String calcFieldID) {

		Requerimento requerimento = (Requerimento) record;

		// The target stage is taken from the class's simple name, so renaming that class changes
		// the stage the link opens.
		return TagLibUtils.getLink(TagLibUtils.getStageLink(
			DetalheGestaoRequerimento.class.getSimpleName(), "", 
			"idRequerimento=" + requerimento.getIdRequerimento()),
			null,"<img src=\"img/icon_editdata_s.png\" alt=\"" +
			stageMessages.get("detalhe") + "\">", stageMessages.get("detalhe"), null, 
			"class=\"borderNone\"");	
	}
}
