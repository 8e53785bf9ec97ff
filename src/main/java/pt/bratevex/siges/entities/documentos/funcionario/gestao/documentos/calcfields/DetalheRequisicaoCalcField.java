/*
 * Builds the HTML for one grid cell per document request. The cell always holds a link to the
 * request's detail stage. If the document rules let the staff member download, the cell also gets
 * a download link or a disabled icon. A single digital document is linked straight through the
 * document listener after it is authorized for the session. Otherwise the link points to a
 * download event on the GestaoDocumentos stage, used when the request's files are held as separate
 * document rows.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.DetalheRequisicaoDocumento;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.GestaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

public class DetalheRequisicaoCalcField extends AbstractCalcField {
	
	/**
	 * Session that digital documents are authorized for before their download link is emitted.
	 */
	private final IDIFSession session;
	
	DocumentosFlow documentosFlows;
	
	Map<String,String> stageMessages;
	
	/**
	 * Null until the first call to getDocumentRepository, then cached for the life of this field.
	 */
	private IDocumentRepositoryManager documentRepository;

	public DetalheRequisicaoCalcField(Map<String,String> stageMessages, IDIFSession session, DocumentosFlow documentosFlows)
	{
	
		this.stageMessages = stageMessages;
		this.session = session;
		this.documentosFlows = documentosFlows;
	}
	
	/**
	 * The first call resolves the manager from the DIF IoC registry, and later calls reuse the
	 * cached instance.
	 */
	protected IDocumentRepositoryManager getDocumentRepository() {
	      
	      if (documentRepository == null) {
	         
	        this.documentRepository = DIFIoCRegistry.getRegistry().getImplementation( IDocumentRepositoryManager.class ); 
	      }
	      return  documentRepository;
	 }
	
	@Override
	public String getOrderByField() 
	{
		// Returns null, so this column gives no field to order by.
		return null;
	}

	protected IDIFSession getSession() 
	{
	      return session;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) 
	{
		// The grid record must be a RequisicaoDocumentos, or the cast throws ClassCastException.
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos)record;
		
		String result = "";
		
		// The detail link always comes first and carries numberRequisicao to the
		// DetalheRequisicaoDocumento stage. The "detalheRequisicao" message serves as both the
		// image alt text and the link title.
		result =  TagLibUtils.getLink(TagLibUtils.getStageLink(DetalheRequisicaoDocumento.class.getSimpleName(),"","numberRequisicao="+requisicao.getNumberRequisicao()), null, "<img src=\"img/spacer.gif\" class=\"iconImage\" alt=\""+stageMessages.get("detalheRequisicao")+"\">", stageMessages.get("detalheRequisicao"), null,"class=\"editIcon iconImage\"");

		
		
		// Any exception below is printed and swallowed, so the caller still gets at least the
		// detail link built above.
		try {
			if (documentosFlows.getDocumentosRules().canFuncionarioDescarregarFicheiro(requisicao)) {
				
				
				// A request holding its own digital document id gets a direct link, and other
				// requests fall through to a lookup of their per-file rows.
				if (requisicao.getIdDocumentoDigital() != null) {
					// The document is authorized before the link is built, so the listener will
					// serve this docID to the current session.
					getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), requisicao.getIdDocumentoDigital());
					// With a document id of 42, the URL is the listener name followed by
					// "?docID=42".
					String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + 
						"docID" + "=" + 
						requisicao.getIdDocumentoDigital();
					result = result + TagLibUtils.getLink(docURL, "doc"+requisicao.getIdDocumentoDigital(), "<img src=\"img/spacer.gif\" class=\"iconImage\"/>", stageMessages.get("descarregarDocumento"), "class=\"loaditem iconImage\"", "");
				} else {
				
					//verifica se é um ou mais ficheiros
					List<RequisicaoDocumentosDoc> documentosRequisicao = RequisicaoDocumentosDoc.getDataSetInstance().query().equals(RequisicaoDocumentosDoc.FK()
							.requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString()).isNotNull("idDocDigital").asList();
					// If no file row with a non-null idDocDigital exists, only a disabled download
					// icon is shown, with no link.
					if (documentosRequisicao.isEmpty()) {
						result += "<img src=\"img/icon_loaditem_sdisable.png\"/>";
					} else {
						// Carries the downloadDocumento event and the request number that the
						// GestaoDocumentos stage needs to serve the request's files.
						String parameters = "&_event=downloadDocumento&requisicaoparadownload="+requisicao.getNumberRequisicao();
						result += TagLibUtils.getLink(HttpUtils.getStageLink(GestaoDocumentos.class.getSimpleName(), "doc", parameters), "doc"+requisicao.getNumberRequisicao() , "<img src=\"img/spacer.gif\" class=\"iconImage\"/>", stageMessages.get("descarregarDocumento"), "class=\"loaditem iconImage\"", "");
			
					}
				}
		}
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
