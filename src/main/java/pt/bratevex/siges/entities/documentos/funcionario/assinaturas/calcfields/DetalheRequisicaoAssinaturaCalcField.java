/*
 * Renders the download cell of a grid of document requisitions. For each record it checks whether
 * the employee may download the file, then emits one of three things: a direct link to the
 * requisition's digital document, a stage link that downloads the requisition's attached
 * documents, or a disabled icon. The session, the message map and the rules flow come from the
 * constructor. The document repository is looked up lazily and reused for later rows.
 */
package pt.bratevex.siges.entities.documentos.funcionario.assinaturas.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.GestaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

public class DetalheRequisicaoAssinaturaCalcField extends AbstractCalcField {

    /**
     * Session under which each linked digital document is authorised before its link is emitted.
     */
    private final IDIFSession        session;

    DocumentosFlow                   documentosFlows;

    Map<String, String>              stageMessages;

    private IDocumentRepositoryManager documentRepository;

    public DetalheRequisicaoAssinaturaCalcField(Map<String, String> stageMessages, IDIFSession session, DocumentosFlow documentosFlows) {
        this.stageMessages = stageMessages;
        this.session = session;
        this.documentosFlows = documentosFlows;
    }

    /**
     * Fetched from the IoC registry on the first call and kept in the field, so rows after the
     * first reuse the same instance.
     */
    protected IDocumentRepositoryManager getDocumentRepository() {
        if(documentRepository == null) {
          documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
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
     * Returns an empty string when download is not allowed; if any step throws, the exception is
     * only printed and whatever was built so far is returned.
     */
    public String getValue(Object record, String calcFieldID) {

        RequisicaoDocumentos requisicao = (RequisicaoDocumentos) record;

        String result = "";

        try {
            if (documentosFlows.getDocumentosRules().canFuncionarioDescarregarFicheiro(requisicao)) {
                
                if(requisicao.getIdDocumentoDigital() != null) {
                  // The document is authorised for this session before its link is built; if this
                  // call throws, no link is added.
                  getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), requisicao.getIdDocumentoDigital());
                  
                  // Example: digital document id 15 gives the listener name followed by
                  // "?docID=15", with anchor id "doc15".
                  String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + requisicao.getIdDocumentoDigital();
                  
                  result += TagLibUtils.getLink(docURL, "doc"+requisicao.getIdDocumentoDigital(), "<img src=\"img/spacer.gif\" class=\"iconImage\"/>", stageMessages.get("descarregarDocumento"), "class=\"loaditem iconImage\"", "");
                  
                } else {
                
                    // With no digital document on the requisition itself, look for its attached
                    // documents that do carry a digital id, matched by requisition number passed
                    // as text.
                    List<RequisicaoDocumentosDoc> documentosRequisicao = RequisicaoDocumentosDoc.getDataSetInstance().query().equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString()).
                            isNotNull("idDocDigital").asList();
    
                    if (documentosRequisicao.isEmpty()) {
                        // No attached document with a digital id, so only the disabled icon is
                        // shown.
                        result += "<img src=\"img/icon_loaditem_sdisable.png\"/>";
                    }
                    else {
                        String parameters = "&_event=downloadDocumento&requisicaoparadownload=" + requisicao.getNumberRequisicao();
    
                        // Example: requisition 42 gives parameters
                        // "&_event=downloadDocumento&requisicaoparadownload=42" on a link to the
                        // GestaoDocumentos stage, with anchor id "doc42".
                        result += TagLibUtils.getLink(HttpUtils.getStageLink(GestaoDocumentos.class.getSimpleName(), "doc", parameters), "doc"+requisicao.getNumberRequisicao(), "<img src=\"img/spacer.gif\" class=\"iconImage\"/>", stageMessages.get("descarregarDocumento"), "class=\"loaditem iconImage\"", "");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
