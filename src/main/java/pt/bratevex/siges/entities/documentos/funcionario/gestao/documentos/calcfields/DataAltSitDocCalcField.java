/*
 * Turns a HistAltSitDoc grid row into the text of a calculated column showing when its situation
 * changed, and names dateAlteracao as the field the column sorts by. getValue formats that date
 * with DateUtils and then removes the last three characters.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.utils.common.DateUtils;

public class DataAltSitDocCalcField extends AbstractCalcField {

    public DataAltSitDocCalcField() {
        super();
    }

    public String getOrderByField() {
        return "dateAlteracao";
    }
    
    
    @Override
    public String getValue(Object record, String calcFieldID) {
        String result = null;

        // Any record that is not a HistAltSitDoc fails here with a ClassCastException.
        HistAltSitDoc histAltSitDoc = (HistAltSitDoc) record;
        result = DateUtils.simpleDateTimeToString(histAltSitDoc.getDateAlteracao());
        // Drop the seconds part (":ss") from the formatted date/time
        result = result.substring(0, result.length() - 3);
        return result;
    }


}
