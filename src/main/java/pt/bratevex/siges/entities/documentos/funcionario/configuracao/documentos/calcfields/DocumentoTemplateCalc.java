/*
 * Builds the actions cell of a batch-template grid. getValue checks the document rules for upload,
 * download and delete, then joins the allowed links with " | ", or shows "-" when none apply. The
 * upload and delete links call the browser functions carregarDocumento and apagarDocumento, which
 * getContributions adds to the page. The download link points at the document listener once the
 * template file is authorised for the session, and the repository is looked up lazily on first
 * use.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTemplates;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentoTemplateCalc extends AbstractCalcField {

    /**
     * Placed only between actions, never before the first.
     */
    private final String             SEPARADOR_ACCOES = " | ";
    private final IDIFSession        session;

    DocumentosFlow                   documentosFlows;

    Map<String, String>              stageMessages;

    private IDocumentRepositoryManager documentRepository;

    public DocumentoTemplateCalc(Map<String, String> stageMessages, DocumentosFlow documentosFlows, IDIFSession session) {
        this.stageMessages = stageMessages;
        this.documentosFlows = documentosFlows;
        this.session = session;
    }

    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
    
        // Inherited contributions are kept, and the two scripts are appended after them.
        List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
    
        JavaScriptDocumentContribution jsDocumentContribution;
        StringBuffer snippet;
    
        jsDocumentContribution = new JavaScriptDocumentContribution("carregarDocumento");
    
        snippet = new StringBuffer();
        snippet.append("function carregarDocumento(id){\n");
        // Stores the template id in the idToUploadTemplate field and empties docEntry before
        // calling funccarregarTemplateLoteDialog, so docEntry starts blank each time.
        snippet.append("  Ext.get('idToUploadTemplate').dom.value = id;\n");
        snippet.append("  Ext.get('docEntry').dom.value = '';\n");
        snippet.append("  funccarregarTemplateLoteDialog();\n");
        snippet.append("}\n");
        
        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);
        
        jsDocumentContribution = new JavaScriptDocumentContribution("apagarDocumento");
        
        snippet = new StringBuffer();
        snippet.append("function apagarDocumento(id){\n");
        // Finds the grid record by id and sets its operacao field to 'apagarTemplateLote' between
        // beginEdit and endEdit, so the row is flagged in the store rather than removed here.
        snippet.append("  var record = Ext.getCmp('documentoTemplatesGrid').getStore().data.getByKey(id);\n");
        snippet.append("  record.beginEdit();\n");
        snippet.append("  record.set('operacao', 'apagarTemplateLote');\n");
        snippet.append("  record.endEdit();\n");
        snippet.append("}\n");
        
        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);
    
        return contributions;
    }

    /**
     * Resolved from the IoC registry on the first call and cached in the field afterwards.
     */
    protected IDocumentRepositoryManager getDocumentRepository() {
        if (documentRepository == null) {
            documentRepository = DIFIoCRegistry.getRegistry().getImplementation(
                    IDocumentRepositoryManager.class);
        }
        return documentRepository;
    }

    public String getOrderByField() {
        return null;
    }

    protected IDIFSession getSession() {
        return session;
    }

    /**
     * The rule checks run in order; if one throws, the exception is printed and the links already
     * collected are still shown.
     */
    public String getValue(Object record, String calcFieldID) {

        TableDocumentosTemplates template = (TableDocumentosTemplates) record;

        List<String> listaAccoesToShow = new ArrayList<String>();

        try {

            // Upload permission is judged from the template's document code, while download and
            // delete take the template itself.
            if (documentosFlows.getDocumentosRules().canCarregarTemplateGeracaoLoteDocumento(template.getTableDocumentos().getCodeDocumento())) {
                listaAccoesToShow.add(TagLibUtils.getLink("javascript:carregarDocumento('" + template.getId() + "')", null, stageMessages.get("carregarTemplateDesc"),
                        stageMessages.get("carregarTemplateDesc"), null, null));
            }
            if (documentosFlows.getDocumentosRules().canDescarregarTemplateLote(template)) {
                // The template file is authorised for this session before its listener link is
                // emitted; the link uses the template file id, not the row id.
                getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), template.getTemplateId());

                String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + template.getTemplateId();

                listaAccoesToShow.add(TagLibUtils.getLink(docURL, "doc" + template.getTemplateId(), stageMessages.get("descarregarTemplate"), stageMessages
                        .get("descarregarTemplate"), null, null));
            }
            if (documentosFlows.getDocumentosRules().canApagarTemplateLote(template)) {
                listaAccoesToShow.add(TagLibUtils.getLink("javascript:apagarDocumento('" + template.getId() + "')", null, stageMessages.get("apagarTemplateDesc"), stageMessages.get("apagarTemplateDesc"), null, null));
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer result = new StringBuffer();

        // Example: with upload and delete allowed, the cell reads "<upload link> | <delete link>";
        // with nothing allowed it is "-".
        if (listaAccoesToShow.size() > 0) {
            for (String accao : listaAccoesToShow) {
                if (result.length() > 0) {
                    result.append(SEPARADOR_ACCOES);
                }
                result.append(accao);

            }
        }
        else {
            result.append("-");
            return result.toString();
        }

        return result.toString();
    }

}
