/*
 * Shows, for each document row, the employees allowed to sign it as a quoted array of codes.
 * prepareData loads the signer rows for all of the page's documents in one query and accumulates
 * their codes per document into the map. getValue then reads and formats those codes, so it
 * depends on prepareData having run for the same rows.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.HashMap;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class FuncionariosPodemAssinarDocCalc extends AbstractCalcField {

  /**
   * Maps each document code, as text, to the comma-terminated list of its signers' codes, e.g.
   * "12,34,".
   */
  HashMap<String, String> documentosFuncionariosAssinarMap = new HashMap<String, String>();

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    String result = "";

    TableDocumentos instance = (TableDocumentos)record;

    // A document with no signer rows has no map entry, so this lookup gives null.
    result = documentosFuncionariosAssinarMap.get(instance.getCodeDocumento().toString());
    if (StringUtils.isNotEmpty(result)) {
      // Drops the trailing comma and quotes each code: "12,34," becomes "12,34" and then
      // ["12","34"].
      result = result.substring(0, result.length()-1);
      result = "[\"" + result.replace(",", "\",\"") +"\"]" ;
    }

    return result;
  }

  @Override
  public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {

    super.prepareData(results);

    List<TableDocumentosFuncAssinar> listaDocumentosFuncionarios = null;
    
    try {
      
      // A single query joins employees and documents and keeps rows whose document code is among
      // the codeDocumento values of the page's results.
      listaDocumentosFuncionarios = TableDocumentosFuncAssinar.getDataSetInstance().query()
                                    .addJoin(TableDocumentosFuncAssinar.FK().funcionarios(), JoinType.NORMAL)
                                    .addJoin(TableDocumentosFuncAssinar.FK().tableDocumentos(), JoinType.NORMAL)
                                    .in(TableDocumentosFuncAssinar.FK().tableDocumentos().CODEDOCUMENTO(), CollectionUtils.listToCommaSeparatedString(results, "codeDocumento")).asList();
    
    } catch (DataSetException e) {
      throw new ConfigurationException(e);
    }
    
    for (TableDocumentosFuncAssinar tbDocFunc : listaDocumentosFuncionarios) {
      // Seeding the entry with "" keeps the first append from producing "null12,".
      if (documentosFuncionariosAssinarMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) == null) {
        documentosFuncionariosAssinarMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), "");
      }

      documentosFuncionariosAssinarMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(),
          documentosFuncionariosAssinarMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento()
          .toString())
          + tbDocFunc.getFuncionarios().getCodeFuncionario() + ",");
    }

  }
}
