/*
 * Serves a document download addressed by an encrypted hash parameter. The hash is decrypted with
 * the encrypter of NotificacaoMudancaSituacaoRequisicao. Text containing requisicao: yields a zip
 * of all generated documents of that request, and any other text is parsed as a repository
 * document id and served directly. A hash that fails to decrypt or parse, or an id the repository
 * rejects, ends in UnauthorizedDocumentAccess, while a missing hash gives a null response.
 */
package pt.bratevex.siges.entities.documentos.alertas;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.DocumentResponseRepositoryImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.extensions.document.UnauthorizedDocumentAccess;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.ZipPackagerUtil;

/**
 * Serves the DocumentosNet documents identified by an encrypted hash.
 */

@StageDefinition(name = "DocumentosNet Datasets Accessor", service = "RecursosComunsService")
public class DocumentosNetDatasets {

	/**
	 * Encrypted document reference; null when the request carries none.
	 */
	@Parameter(trusted = true)
	protected String docHash;

	@Inject
	protected IDocumentRepositoryManager repositoryManager;

	@Context
	IDIFContext context;	

	/**
	 * Handles the documentRequested event and returns either a zip response or a repository
	 * response.
	 */
	@OnDocument("documentRequested")
	protected IDocumentResponse getRegistrationProof() throws DocumentRepositoryException, DataSetException, IOException {
		
		Long requisicaoID = null;
		Long documentID = null;
		
		if (docHash != null) {
			try {
				// Example: a plain text of requisicao:123 gives requisicaoID 123, and 456 gives
				// documentID 456. Any failure, including a non-numeric value, becomes
				// UnauthorizedDocumentAccess with id 0.
				String documentIDString = (String) NotificacaoMudancaSituacaoRequisicao.getEncrypter().decrypt(docHash);
				if (documentIDString.contains("requisicao:")) {
					requisicaoID = Long.parseLong(documentIDString.replace("requisicao:", ""));
				} else {
					documentID = Long.parseLong(documentIDString);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new UnauthorizedDocumentAccess(context.getSession(), 0L);
			}

		}

		// Reached only when no hash was sent.
		if ((requisicaoID == null) && (documentID == null)) {
			return null;
		}
		
		if (requisicaoID != null) {

			// Loads the request by its number with its document type joined. The type's title
			// names the zip, e.g. a title of Certidao gives Certidao.zip.
			RequisicaoDocumentos requisicao = RequisicaoDocumentos.getDataSetInstance().query().equals("numberRequisicao", requisicaoID.toString())
					.addJoin(RequisicaoDocumentos.FK().tableDocumentos(), JoinType.NORMAL).singleValue();
			// Only attached documents with a digital id are packed, each as its own title plus
			// .pdf. An empty list produces a zip with no entries.
			List<RequisicaoDocumentosDoc> documentosRequisicao = RequisicaoDocumentosDoc.getDataSetInstance().query()
					.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicaoID.toString()).isNotNull("idDocDigital").asList();

			DocumentRepositoryEntry documentoGerado = null;

			String outFilename = TableDocumentos.getInstance(requisicao.getTableDocumentosId()).getTitulo() + ".zip";
			ZipPackagerUtil zipPackagerUtil = new ZipPackagerUtil(outFilename);

			for (RequisicaoDocumentosDoc documento : documentosRequisicao) {
				documentoGerado = repositoryManager.getDocument(documento.getIdDocDigital());
				zipPackagerUtil.addEntryFromBuffer(documentoGerado.getBytes(), documento.getTitulo() + ".pdf");
			}

			DocumentResponseGenericImpl response = new DocumentResponseGenericImpl(outFilename, "zip");
			response.setData(new ByteArrayInputStream(zipPackagerUtil.getZipFileContent()));
			return response;

		} else {
			try {
				// If the repository constructor rejects the id, the error becomes
				// UnauthorizedDocumentAccess carrying that id and is logged as a warning before
				// being thrown.
				return new DocumentResponseRepositoryImpl(documentID);
			} catch (DocumentRepositoryException e) {
				UnauthorizedDocumentAccess unauthorizedException = new UnauthorizedDocumentAccess(context.getSession(),
						NumericUtils.toLong(documentID));
				DIFLogger.getLogger().warn(unauthorizedException.getRenderedExceptionContext());
				throw unauthorizedException;
			}
		}
	}
}
