/*
 * Grid column of action icons per document request. It always starts with a link to the
 * ConsultaRequisicaoDocumento stage for that request. When the rules let the requester download,
 * it adds a download link or a disabled icon. A request with a digital document id has that
 * document authorized for the current session and linked through the controller's document
 * listener. Otherwise the request's RequisicaoDocumentosDoc rows that have idDocDigital are
 * queried. If there are none, a disabled icon is shown. If there are some, the link goes to the
 * DocumentosNetDatasets stage with an encrypted hash of "requisicao:<number>".
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.siges.entities.documentos.alertas.DocumentosNetDatasets;
import pt.bratevex.siges.entities.documentos.alertas.NotificacaoMudancaSituacaoRequisicao;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.ConsultaRequisicaoDocumento;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.PesquisaDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;

public class ConsultaRequisicaoCalcField extends AbstractCalcField {

	private final DocumentosRules					documentosRules;
	/**
	 * Session passed to the repository when granting access to a request's digital document.
	 */
	private final IDIFSession 						session;
	Map<String, String> 		stageMessages;
	/**
	 * Resolved lazily through getDocumentRepository; read it only through that method.
	 */
	private IDocumentRepositoryManager	documentRepository;
    
    public ConsultaRequisicaoCalcField(Map<String, String> stageMessages, DocumentosRules documentosRules, IDIFSession session)  {
        this.stageMessages 		= stageMessages;
        this.documentosRules	= documentosRules;
        this.session 			= session;
    }
    
    
    /**
     * Looks up the implementation in the IoC registry on the first call and reuses it afterwards.
     */
    protected IDocumentRepositoryManager getDocumentRepository() {
    	if (documentRepository == null)
    		documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
    	return documentRepository;
    }
    
    
    public String getOrderByField() {
    	return null;
    }
    
    public String getValue(Object record, String calcFieldID) {
    	
    	final RequisicaoDocumentos 			requisicao 				= (RequisicaoDocumentos) record;
        // The detail link is built first, so it stays in the result even if the download part
        // later fails.
        String result = 																				  
        TagLibUtils.getLink(TagLibUtils.getStageLink(ConsultaRequisicaoDocumento.class.getSimpleName(), "","numberRequisicao=" + requisicao.getNumberRequisicao()),
        					null,
        					"<img src=\"img/spacer.gif\" class=\"iconImage\" alt=\"" + stageMessages.get("detalheRequisicao") + "\">",
        					stageMessages.get("detalheRequisicao"), 
        					null, 
        					"class=\"editIcon iconImage\"");
        
        try {
        	
        	if(documentosRules.canRequerenteDescarregarFicheiro(requisicao)) {
        		
        		if(requisicao.getIdDocumentoDigital()!=null) {
        			
        			// The document is authorized for this session before its link is emitted.
        			getDocumentRepository().authorizeDocumentForCurrentSession(session, requisicao.getIdDocumentoDigital());
        			// For document id 42 this yields "<listener doc name>?docID=42".
        			final String docURL = new StringBuilder().
        														     append(AbstractDIFTag.getHttpControllerConfig().getListenerDocName()).
        																						       append("?").
        														     append("docID").
        														     append("=").
        														     append(requisicao.getIdDocumentoDigital()).
        					       														     toString();
					// Link id is "doc" plus the digital document id, e.g. "doc42".
					result +=
						TagLibUtils.getLink(docURL,	"doc" + requisicao.getIdDocumentoDigital(),
				           	   				   "<img src=\"img/spacer.gif\" class=\"iconImage\"/>",
				            						"Descarregar documento", 
				            						"class=\"loaditem iconImage\"", 
				            						"");
        		}
        		else {
        			// Matches rows by request number, passed as a string, and keeps only those
        			// that carry a digital document id.
        			final List<RequisicaoDocumentosDoc> documentosRequisicao = 
        								   RequisicaoDocumentosDoc.getDataSetInstance().query().
        	 																					equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(),
        												                 								   requisicao.getNumberRequisicao().toString()).
        												                 					isNotNull("idDocDigital").
        												                 					asList();
        							
        			// With no digitized document yet, a greyed-out icon stands in for the link.
        			if(documentosRequisicao.isEmpty())
        				result += "<img src=\"img/icon_loaditem_sdisable.png\"/>";
        			else {
		                	
		                // Download goes through the documents accessor's documentRequested event
		                // with the request's hash as parameter.
		                final String parameters = "&_event=documentRequested&docHash=" + URLEncoder.encode(NotificacaoMudancaSituacaoRequisicao.getEncrypter().encrypt("requisicao:" + requisicao.getNumberRequisicao()), StandardCharsets.UTF_8);
			        		// The hash is URL-encoded because encrypted text may hold characters
			        		// not allowed in a query string; the link id here uses the request
			        		// number.
			        		result += TagLibUtils.getLink(HttpUtils.getStageLink(DocumentosNetDatasets.class.getSimpleName(), "doc", parameters),
									  "doc" + requisicao.getNumberRequisicao(),
				           			  "<img src=\"img/spacer.gif\" class=\"iconImage\"/>",
				                      stageMessages.get("descarregarDocumento"), 
				                      "class=\"loaditem iconImage\"", 
				                      "");
        			}
        		}
        	}
        } 
        catch (DataSetException e) {
        	// A failed query still leaves the detail link, followed by the disabled download icon.
        	result += "<img src=\"img/icon_loaditem_sdisable.png\"/>";
        }
        return result;
    }
}
