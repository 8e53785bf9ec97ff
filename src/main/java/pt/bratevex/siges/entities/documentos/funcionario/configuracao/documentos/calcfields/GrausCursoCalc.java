/*
 * Shows the value of getGrausCurso for each document row, reporting no order-by field.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;

public class GrausCursoCalc extends AbstractCalcField {

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    TableDocumentos instance = (TableDocumentos)record;
    
    // Returned as the record holds it, with no formatting.
    return instance.getGrausCurso();
  }

}
