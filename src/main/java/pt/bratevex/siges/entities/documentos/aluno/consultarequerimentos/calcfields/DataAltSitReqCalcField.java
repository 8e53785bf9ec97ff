/*
 * Formats the change date of a request-status history record for a grid column and names
 * dateAlteracao as the field to sort that column by.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.utils.common.DateUtils;

public class DataAltSitReqCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "dateAlteracao";
	}

	@Override
	public String getValue(Object record, String CalcFieldID) {
		
		String result = null;
		
		HistAltSitReq histAltSitReq = (HistAltSitReq) record;
		result = DateUtils.simpleDateTimeToString(histAltSitReq.getDateAlteracao());
		// Drops the last three characters of the formatted date-time, so the formatted text needs
		// at least three characters.
		result = result.substring(0, result.length()-3);
		
		return result;
		
	}
	

}
