/*
 * Grid column showing when a request status-history entry was changed, sortable by its
 * dateAlteracao field.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.utils.common.DateUtils;

public class DataAltSitDocCalcField extends AbstractCalcField {
    
    public String getOrderByField() {
        return "dateAlteracao";
    }
    
    public String getValue(Object record, String calcFieldID) {
    	String result = null;
    	
    	HistAltSitDoc histAltSitDoc = ((HistAltSitDoc) record);
    	
    	result = DateUtils.simpleDateTimeToString(histAltSitDoc.getDateAlteracao());
    	// Cuts the last three characters off the formatted date-time before display; the value
    	// must be non-null and at least three characters long.
    	result = result.substring(0, result.length()-3);
    	
    	return result;
    }
    
}
