/*
 * Adds to each document row a link that opens that document's templates. getValue emits a call to
 * the browser function documentoTemplates, and getContributions adds that function's script to the
 * page next to the inherited contributions.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentoCalc extends AbstractCalcField {

  Map<String, String> stageMessages;

  public DocumentoCalc(Map<String, String> stageMessages) {
    this.stageMessages = stageMessages;
  }

  @Override
  public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

    // Starts from the parent's contributions so nothing inherited is lost, then appends the
    // script.
    List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

    JavaScriptDocumentContribution jsDocumentContribution;
    StringBuffer snippet;

    jsDocumentContribution = new JavaScriptDocumentContribution("documentoTemplates");

    snippet = new StringBuffer();
    snippet.append("function documentoTemplates(codeDocumento){\n");
    // The generated function sets codeDocumento as an extra parameter on the
    // documentoTemplatesGrid_grid store, reloads it, and then calls funcdocumentoTemplatesDialog,
    // so the grid loads the clicked document's data.
    snippet.append("  with (documentoTemplatesGrid_grid.store) {\n");
    snippet.append("    getProxy().extraParams.codeDocumento = codeDocumento;\n");
    snippet.append("    load();\n");
    snippet.append("  }\n");
    snippet.append("  funcdocumentoTemplatesDialog();\n");
    snippet.append("}\n");

    jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
    contributions.add(jsDocumentContribution);

    return contributions;
  }

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    TableDocumentos tableDocumentos = (TableDocumentos) record;
    StringBuffer result = new StringBuffer();

    // The code is quoted, so it reaches documentoTemplates as a string, e.g.
    // "javascript:documentoTemplates('12')" for code 12.
    result.append(TagLibUtils.getLink("javascript:documentoTemplates('" + tableDocumentos.getCodeDocumento() + "')", null, stageMessages.get("definir"), stageMessages.get("definir"), null, null));

    return result.toString();
  }

}
