package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

/**
 * Grid column of a request's documents that renders the download link of each document's file for
 * the services, or an empty cell when the employee may not download it or it has no file.
 */
public class DetalheDocumentoRequisicaoCalcField extends AbstractCalcField {

	private final IDIFSession session;

	DocumentosFlow documentosFlows;

	Map<String, String> stageMessages;

	/**
	 * stageMessages must hold "descarregarDocumento", which is put before the document title in
	 * the link's title.
	 */
	public DetalheDocumentoRequisicaoCalcField(Map<String, String> stageMessages, IDIFSession session, DocumentosFlow documentosFlows) {
		this.stageMessages = stageMessages;
		this.session = session;
		this.documentosFlows = documentosFlows;
	}

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		RequisicaoDocumentosDoc documento = (RequisicaoDocumentosDoc) record;
		// The cell stays empty when there is no file, when the rules refuse the download, or when
		// any step throws.
		String result = "";

		try {
			if (documento.getIdDocDigital() != null
					&& documentosFlows.getDocumentosRules().canFuncionarioDescarregarFicheiro(documento.getRequisicaoDocumentos())) {
				// The file is authorized for this session before its link is rendered, so the
				// listener serves it when the link is followed.
				DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class)
						.authorizeDocumentForCurrentSession(session, documento.getIdDocDigital());
				// For file id 42 the link is the listener's name followed by "?docID=42".
				String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + documento.getIdDocDigital();

				// The link id "doc" plus the file id gives each row's link its own id, for example
				// "doc42". The link shows an icon image instead of text.
				result = TagLibUtils.getLink(docURL, "doc" + documento.getIdDocDigital(), "<img src=\"img/spacer.gif\" class=\"iconImage\"/>",
						stageMessages.get("descarregarDocumento") + " " + documento.getTitulo(), "class=\"loaditem iconImage\"", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
