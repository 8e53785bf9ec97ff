/*
 * Shows the change date of a status-history row as formatted text with its last three characters
 * removed, and sorts the column by dateAlteracao.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.utils.common.DateUtils;

public class DataAltSitReqCalcField extends AbstractCalcField {

    @Override
    public String getOrderByField() {
        return "dateAlteracao";
    }

    @Override
    public String getValue(Object record, String calcFieldID) {

        String result = null;
        HistAltSitReq histAltSitReq = (HistAltSitReq) record;

        result = DateUtils.simpleDateTimeToString(histAltSitReq.getDateAlteracao());
        // The last three characters of the formatted date-time are cut off; for example, a
        // 19-character value keeps its first 16.
        result = result.substring(0, result.length() - 3);

        return result;
    }
}
