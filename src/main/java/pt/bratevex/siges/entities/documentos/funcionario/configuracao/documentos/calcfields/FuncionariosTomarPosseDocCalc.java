/*
 * Shows, for each document row, the employees linked to it in TableDocumentosFuncionarios as a
 * quoted array of codes. prepareData fetches those links for every document on the page in one
 * query and builds a per-document code list in the map. getValue only reads and formats that list,
 * so it relies on prepareData having run first.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.HashMap;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class FuncionariosTomarPosseDocCalc extends AbstractCalcField {

  /**
   * Maps each document code, as text, to its employees' codes, each followed by a comma, e.g.
   * "5,9,".
   */
  HashMap<String, String> documentosFuncionariosMap = new HashMap<String, String>();

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    String result = "";

    TableDocumentos instance = (TableDocumentos)record;

    // Documents with no linked employees have no entry, so this lookup gives null.
    result = documentosFuncionariosMap.get(instance.getCodeDocumento().toString());
    if (StringUtils.isNotEmpty(result)) {
      // Removes the final comma and wraps each code in quotes: "5,9," becomes "5,9" and then
      // ["5","9"].
      result = result.substring(0, result.length()-1);
      result = "[\"" + result.replace(",", "\",\"") +"\"]" ;
    }

    return result;
  }

  @Override
  public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {

    super.prepareData(results);

    List<TableDocumentosFuncionarios> listaDocumentosFuncionarios = null;
    
    try {
    
      // Rows are limited to the codeDocumento values of the current results, so only documents on
      // the page are loaded.
      listaDocumentosFuncionarios = TableDocumentosFuncionarios.getDataSetInstance().query()
                                    .addJoin(TableDocumentosFuncionarios.FK().funcionarios(), JoinType.NORMAL)
                                    .addJoin(TableDocumentosFuncionarios.FK().tableDocumentos(), JoinType.NORMAL)
                                    .in(TableDocumentosFuncionarios.FK().tableDocumentos().CODEDOCUMENTO(), CollectionUtils.listToCommaSeparatedString(results, "codeDocumento")).asList();
    
    } catch (DataSetException e) {
      throw new ConfigurationException(e);
    }
    
    for (TableDocumentosFuncionarios tbDocFunc : listaDocumentosFuncionarios) {
      // An empty seed is stored first so that concatenation does not begin with "null".
      if (documentosFuncionariosMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) == null) {
        documentosFuncionariosMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), "");
      }

      documentosFuncionariosMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(),
          documentosFuncionariosMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento()
          .toString())
          + tbDocFunc.getFuncionarios().getCodeFuncionario() + ",");
    }

  }

}
