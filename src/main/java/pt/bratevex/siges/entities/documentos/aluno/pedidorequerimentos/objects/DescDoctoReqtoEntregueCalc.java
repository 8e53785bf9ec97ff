/*
 * Renders a yes/no grid cell for a delivered requirement document. A non-null idDocumento
 * attribute shows the "simValue" message, and any other record shows "naoValue". Both texts are
 * looked up in the stage message map given at construction. A null order-by field gives the column
 * no sort key.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;

public class DescDoctoReqtoEntregueCalc extends AbstractCalcField {

    /**
     * Map of message keys to texts; only "simValue" and "naoValue" are read.
     */
    Map<String, String> stageMessages;

    public DescDoctoReqtoEntregueCalc(Map<String, String> stageMessages) {
        this.stageMessages = stageMessages;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        IBeanAttributes documentoReqto = (IBeanAttributes) record;
        StringBuffer buffer = new StringBuffer();

        if (documentoReqto.getAttribute("idDocumento") != null)
            buffer.append(stageMessages.get("simValue"));
        else
            buffer.append(stageMessages.get("naoValue"));

        return buffer.toString();
    }
}
