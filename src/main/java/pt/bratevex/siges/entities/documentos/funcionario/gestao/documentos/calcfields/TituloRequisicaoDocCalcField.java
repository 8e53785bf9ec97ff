/*
 * Shows the document title of a request. When the request is marked urgent, the title is prefixed
 * by an inline alert icon. The column sorts by the document title.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.utils.common.StringUtils;

public class TituloRequisicaoDocCalcField extends AbstractCalcField {

	Map<String, String> messages;

	public TituloRequisicaoDocCalcField(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return RequisicaoDocumentos.FK().tableDocumentos().TITULO();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		RequisicaoDocumentos req = (RequisicaoDocumentos) record;
		// Only the exact value "S" counts as urgent, so a null, empty or any other value shows the
		// plain title.
		if (StringUtils.isNotEmpty(req.getUrgente()) && "S".equals(req.getUrgente())) {
			// The "requisitadoUrgencia" message serves as both the icon's alt text and its
			// tooltip, and a space separates the icon from the title.
			return " <img class='inlineAlert iconImageInlineGridLeft' src='img/spacer.gif' alt='" + messages.get("requisitadoUrgencia") + "' title='"
					+ messages.get("requisitadoUrgencia") + "' /> " + req.getTableDocumentos().getTitulo();
		} else {
			return req.getTableDocumentos().getTitulo();
		}
		
	}

}
