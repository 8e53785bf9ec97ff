/*
 * Grid calculated field that turns a document request's validation code into a link that copies
 * the code to the clipboard, labelled with the codigoValidacao message.
 */
package pt.bratevex.siges.entities.documentos.comum;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.utils.common.StringUtils;

public class CopyValueCalcField extends AbstractCalcField{
	
	/**
	 * Messages passed in at construction; only the codigoValidacao entry is read.
	 */
	Map<String, String> stageMessages;

	
	public CopyValueCalcField(Map<String, String> messages) {
		this.stageMessages = messages;
	}

	/**
	 * Sorting this column orders rows by the stored validation code, not by the generated markup.
	 */
	public String getOrderByField() {
		return "codigoValidacao";
	}

	/**
	 * Expects a RequisicaoDocumentos record; a null or blank code is returned unchanged.
	 */
	public String getValue(Object record, String calcFieldID) {
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos)record;
		String value = requisicao.getCodigoValidacao();
		if(StringUtils.isNotBlank(value)) {
			value = TagLibUtils.getLink("javascript:dif.Util.copyTextToClipboard('"+ value +"','" + stageMessages.get("codigoValidacao") + "')", null,
					"<img src=\"img/spacer.gif\" class=\"iconImageInlineGridLeft copydata\" alt=\""+ value +"\">"+ value + "</img>", value, null, "class=\"iconImage\"");
	
	    }
		return value;
	}

}
