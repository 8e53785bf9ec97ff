/*
 * Wizard stage where the user attaches files to each document the request requires. The AJAX grid
 * lists the cart's document rows with an upload control per row. That control posts the
 * documentUpload form, whose parameters drive submeterDoc either to store a file in the document
 * repository or to delete one, and to record or clear its ID on the matching row. On wizard
 * submit, each mandatory row without a file is reported as a missing-parameter error; the
 * confirmation stage counts and registers the same rows.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import java.util.List;

import com.google.inject.Inject;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.DescricaoDocumentoReqtoCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.ShoppingCartRequerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Documentos a entregar", service = "PedidoRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/pedidoRequerimentoDocumentos.jsp") 
public class PedidoRequerimentoDocumentos extends AbstractPedidoRequerimentos{
	
	/**
	 * The five form-linked parameters come from the documentUpload form posted by the grid's
	 * upload control: action selects add or delete, and businessId carries the document type ID of
	 * the row.
	 */
	@Parameter(linkToForm="documentUpload")
	String action;

	@Parameter(linkToForm="documentUpload")
	String businessId;
	
	@Parameter(linkToForm="documentUpload")
	DocumentRepositoryEntry docEntry;
	
	@Parameter(linkToForm="documentUpload")
	String documentUploadFileName;
	
	@Parameter(linkToForm="documentUpload")
	Long formDocumentId;
	
	/**
	 * Repository that stores uploaded files and hands back the ID kept on each row.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;
	
	@OnAJAX("docsRequerimento")
	public IJSONResponse getRequerimentoDocs()throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		
		String[] fields = new String[] {
				"idReqtoDocs",
				RequerimentoDocs.FK().requerimento().IDREQUERIMENTO(),
				RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(),
				RequerimentoDocs.FK().tableRequerimentoDocs().OBRIGATORIO(),
				RequerimentoDocs.FK().tableRequerimentoDocs().DESCDOCUMENTO(),
				"idDocumento"
		};
		
		JSONResponseDataSetGrid<RequerimentoDocs> response = new JSONResponseDataSetGrid<RequerimentoDocs>(getShoppingCart().getRequerimentoDocs(), fields);
		response.addCalculatedField("descricaoCalc", new DescricaoDocumentoReqtoCalc());
		// The FileUpload field binds each row's idDocumento and document type ID to the
		// documentUpload form's action, formDocumentId, businessId and docEntry parameters.
		response.addCalculatedField("documentoCalc", new FileUpload(context, "idDocumento", RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(), "documentUpload", "action", "formDocumentId", "businessId", "docEntry"));
		
		return response;
	}
	
	@Override
	public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return ShoppingCartRequerimento.getInstance(context, siges);
	}
	
	@OnSubmit("documentUpload")
	public void submeterDoc() throws HibernateException, NumberFormatException, SIGESException, ParameterException, DocumentRepositoryException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ConfigurationException {
		
		//Se a action for ADD adiciona o ficheiro; se for DEL remove-o
		if (docEntry!=null && action.equals(FileUpload.Action.ADD.toString())) {
			try {																			
				
				//Nome do ficheiro enviado no formulário, senão usa-se o nome sem o caminho
				if (documentUploadFileName!=null){
					docEntry.setFileName(documentUploadFileName);
				}else {
					// Strips any path, e.g. C:\docs\cert.pdf becomes C:/docs/cert.pdf and then
					// cert.pdf; backslashes are turned into slashes first so that either separator
					// splits.
					String fileName = docEntry.getFileName().replace("\\","/");
					String[] splitFileName = fileName.split("/");
					String finalName = splitFileName[splitFileName.length - 1];
					docEntry.setFileName(finalName);
				}
			
				Query<RequerimentoDocs> query = getShoppingCart().getRequerimentoDocs().query();
				// businessId is matched against the document type ID, so singleValue expects at
				// most one row per type; when no row matches, the file is not stored.
				query.equals(RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(), businessId);
				
			   	RequerimentoDocs documento = query.singleValue();
			   	
			   	if (documento!=null){
			   		
				   // Names the entry after the document type, e.g. type 7 gives doc_reqto_7, and
				   // uses the type's description.
				   docEntry.setName("doc_reqto_"+documento.getTableRequerimentoDocs().getIdReqtoDocs());
				   docEntry.setDescription(documento.getTableRequerimentoDocs().getDescDocumento());
				   
				   // Only the repository ID is kept on the row, and its presence is what makes the
				   // document count as delivered here and in the confirmation stage.
				   Long documentId = repositoryManager.addDocument(docEntry, context, true).getId();
			   	  
				   documento.setIdDocumento(documentId);
			   	}

			   	
			} catch (DocumentRepositoryException e) {
				
				// Document repository error
				ParameterError pError = new ParameterError(e.getMessage(), ParameterErrorType.VALIDATOR);
				// Repository failures become a validator error on docEntry instead of propagating.
				super.errors.addParameterError("docEntry", pError);
			}
		}
		else if (action.equals(FileUpload.Action.DEL.toString())) {

			// Reached when the entry is missing or the action is not ADD; only DEL acts, deleting
			// the repository file before clearing the row's ID.
			Query<RequerimentoDocs> query = getShoppingCart().getRequerimentoDocs().query();
			query.equals(RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(), businessId);
			
		   	RequerimentoDocs documento = query.singleValue();
            
		   	if (documento!=null){
		   		
		   		repositoryManager.deleteDocument(documento.getIdDocumento());
			   	documento.setIdDocumento(null);
		   		
		   	}				 
		}	
	}
	
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		
		Query<RequerimentoDocs> query = getShoppingCart().getRequerimentoDocs().query();
		List<RequerimentoDocs> docs = query.asList();
		
		for (RequerimentoDocs doc : docs){	
			// Only rows flagged S, in any case, are mandatory; each such row without a file adds
			// its own error under hiddenParam, e.g. two missing files give two messages.
			if (doc.getTableRequerimentoDocs().getObrigatorio().equalsIgnoreCase("S")){
				if (doc.getIdDocumento()==null){
					
					String mensagemErro = messages.get("o_documento")+" ["+doc.getTableRequerimentoDocs().getDescDocumento()+
							"] "+messages.get("e_obrigatorio");
					ParameterError pError = new ParameterError(mensagemErro, ParameterErrorType.MISSING);
					super.errors.addParameterError("hiddenParam", pError);
				}
			}
		}	
		
		return null;			
	}							
}
