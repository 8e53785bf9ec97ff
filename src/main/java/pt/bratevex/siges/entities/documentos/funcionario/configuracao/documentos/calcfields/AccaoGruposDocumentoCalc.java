/*
 * Renders, for each document group row, two action links separated by " | " that call page scripts
 * for periods and for delivery modes.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;

public class AccaoGruposDocumentoCalc extends AbstractCalcField {
  
  Map<String, String> stageMessages;
  
  public AccaoGruposDocumentoCalc(Map<String, String> stageMessages) {
    this.stageMessages = stageMessages;
  }

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    TableGrupoDocumentos tableGrupoDocumentos = (TableGrupoDocumentos)record;
    // The group code is placed unquoted in each call, e.g. code 7 gives
    // "javascript:periodoValidadeGrupos(7)"; each link receives the same message twice.
    return TagLibUtils.getLink("javascript:periodoValidadeGrupos(" + tableGrupoDocumentos.getCodeGrupoDocumento() +")", null, stageMessages.get("associarPeriodos"), stageMessages.get("associarPeriodos"), null, null) +
             " | " + TagLibUtils.getLink("javascript:modoEntregaGrupos(" + tableGrupoDocumentos.getCodeGrupoDocumento() +")", null, stageMessages.get("associarModosEntrega"), stageMessages.get("associarModosEntrega"), null, null);
  }

}
