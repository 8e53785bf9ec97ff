/*
 * Renders a grid cell holding a requirement document's description from
 * tableRequerimentoDocs.descDocumento. The summary from tableRequerimentoDocs.resumo is added in
 * an indented div when it adds something. Records are read through IBeanAttributes.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;

public class DescricaoDocumentoReqtoCalc extends AbstractCalcField {

    public DescricaoDocumentoReqtoCalc() {
        super();
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        IBeanAttributes documentoReqto = (IBeanAttributes) record;
        StringBuffer buffer = new StringBuffer();

        buffer.append(documentoReqto.getAttributeAsString("tableRequerimentoDocs.descDocumento"));
        // The summary is shown only if non-null and different from the description ignoring case.
        // For example, a description of "Certificado" and a summary of "CERTIFICADO" give no extra
        // div.
        if (documentoReqto.getAttributeAsString("tableRequerimentoDocs.resumo") != null
                && !documentoReqto
                        .getAttributeAsString("tableRequerimentoDocs.resumo")
                        .equalsIgnoreCase(
                                documentoReqto
                                        .getAttributeAsString("tableRequerimentoDocs.descDocumento")))
            buffer.append("<br/><div class=\"leftPad5\">"
                    + documentoReqto
                            .getAttributeAsString("tableRequerimentoDocs.resumo")
                    + "</div>");
        return buffer.toString();
    }
}
