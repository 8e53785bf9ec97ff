/*
 * Renders, for each row of a grid of requested documents, a download link to the row's stored
 * digital file, but only when the current user may download it. getValue first picks the
 * permission check: the requester rule when the user is a student, or the rule held by the flow
 * object otherwise. It then looks the file up in the document repository, which is resolved from
 * the IoC registry on first use. If the entry exists, it authorizes that document id for the
 * current session and builds a URL to the configured document listener. The HTML comes from the
 * web UI generator, and any failure inside the try yields an empty cell.
 */
package pt.bratevex.siges.entities.documentos.comum;

import java.util.Map;

import javax.servlet.jsp.JspException;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IWebUIHTMLGenerator;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.WebUIHTMLGeneratorImpl;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;

public class DownloadDocumentoCalcField extends AbstractCalcField {

	private final IDIFSession session;
	/**
	 * Not set by the constructor; getDocumentRepository fills it on first use and reuses it
	 * afterwards.
	 */
	private IDocumentRepositoryManager documentRepository;

	private DocumentosFlow documentosFlows;
	private DocumentosRules documentosRules;
	/**
	 * getValue unboxes this flag inside its try block, so a null here ends in the catch-all and an
	 * empty cell.
	 */
	private Boolean isAluno; // Indica se o utilizador autenticado é um aluno
	private Map<String, String> stageMessages;

	public DownloadDocumentoCalcField(Map<String, String> stageMessages,
									  IDIFSession session,
									  DocumentosFlow documentosFlows, DocumentosRules documentosRules, Boolean isAluno) {
		this.stageMessages = stageMessages;
		this.session = session;
		this.documentosFlows = documentosFlows;
		this.documentosRules = documentosRules;
		this.isAluno = isAluno;
	}
	/**
	 * @return the documentRepository
	 */
	protected IDocumentRepositoryManager getDocumentRepository() {
		// Lazy lookup: if the registry hands back null, the field stays null and the lookup is
		// repeated on the next call.
		if (documentRepository == null) {
			documentRepository = DIFIoCRegistry
					.getRegistry().getImplementation(
							IDocumentRepositoryManager.class);
		}
		return documentRepository;
	}

	@Override
	public String getOrderByField() {
		// A computed column has no backing field to order by.
		return null;
	}

	protected IDIFSession getSession() {
		return session;
	}

	// Retorna o link para o download do documento
	@Override
	public String getValue(Object record, String calcFieldID) {
		// This cast runs before the try block, so a row of any other type throws out of getValue
		// instead of giving an empty cell.
		RequisicaoDocumentosDoc documento = (RequisicaoDocumentosDoc) record;
		RequisicaoDocumentos requisicao = documento.getRequisicaoDocumentos();

		// Stays empty when download is not allowed, the row has no digital id, the repository has
		// no entry, or any step fails.
		String result = "";
		try {

			Boolean podeDescarregar = false;

			// Verificar se o requerente pode descarregar o ficheiro
			if (isAluno)
				podeDescarregar = documentosRules.canRequerenteDescarregarFicheiro(requisicao);
			// Verificar se o serviço pode descarregar o ficheiro
			else
				podeDescarregar = documentosFlows.getDocumentosRules().canFuncionarioDescarregarFicheiro(requisicao);

			// Both conditions are needed: a permitted row with no digital file still renders
			// nothing.
			if (podeDescarregar && documento.getIdDocDigital() != null) {
				DocumentRepositoryEntry doc;
				try {
					doc = getDocumentRepository().getDocument(documento.getIdDocDigital());
				} catch (DocumentRepositoryException e1) {
					// The JspException is caught by the outer catch below, so a repository error
					// only prints a trace and returns the empty result.
					throw new JspException(e1);
				}
				if (doc != null) {
					// The session is authorized for this id before the link is emitted.
					getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), documento.getIdDocDigital());
					IWebUIHTMLGenerator webUIGenerator = (IWebUIHTMLGenerator) DIFIoCRegistry.getRegistry().getImplementation(WebUIHTMLGeneratorImpl.class);
					// The URL is the listener name followed by a docID query parameter; for
					// example, id 42 gives "<listener>?docID=42".
					String docURL = new StringBuilder().
							append(AbstractDIFTag.getHttpControllerConfig().getListenerDocName()).
							append("?").append("docID").append("=").append(documento.getIdDocDigital()).toString();

					String descDoc = stageMessages.get("descarregarDocumento") + " " + documento.getTitulo();

					// The document id serves as the generator's first argument, and the repository
					// entry supplies the MIME type and size shown with the link.
					result = webUIGenerator.getDownload(documento.getIdDocDigital().toString(), docURL, descDoc, null, "minimal", null, doc.getMimeType(), false, doc.getSize()).toString();
				}
			}

		} catch (Exception e) {e.printStackTrace();}

		return result;
	}

}
