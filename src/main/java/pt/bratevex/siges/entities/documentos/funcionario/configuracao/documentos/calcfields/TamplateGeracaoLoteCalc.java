/*
 * Builds, for each row of a documents grid, an HTML cell with links to upload, download or delete
 * that document's batch-generation template, each shown only when the DocumentosFlow rules allow
 * it. getContributions adds two JavaScript functions to the page, carregarDocumento and
 * apagarDocumento, and the upload and delete links call them with the row's document code.
 * getValue builds the links and joins them with " | ", or writes "-" when none apply. Before the
 * download link is built, the template document is authorized for the session through a repository
 * manager fetched on first use. Link labels come from the stageMessages map.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class TamplateGeracaoLoteCalc extends AbstractCalcField {

	/**
	 * Placed only between two links, never before the first one.
	 */
	private final String SEPARADOR_ACCOES = " | ";

	private final IDIFSession session;

	DocumentosFlow documentosFlows;

	Map<String, String> stageMessages;

	/**
	 * Stays null until getDocumentRepository first needs it, which happens only when a row can
	 * offer a download.
	 */
	private IDocumentRepositoryManager documentRepository;

	public TamplateGeracaoLoteCalc (Map<String, String> stageMessages,
			DocumentosFlow documentosFlows, IDIFSession session) {
		this.stageMessages = stageMessages;
		this.documentosFlows = documentosFlows;
		this.session = session;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		// The parent's contributions are kept and the two script functions are appended to that
		// same list.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("carregarDocumento");
		StringBuffer snippet = new StringBuffer();
		snippet.append("function carregarDocumento(codeDocumento){\n");
		// The upload link writes the code into the numeroDocumentotoUpload element first, so the
		// dialog opened next knows which document the template belongs to.
		snippet.append("  Ext.get('numeroDocumentotoUpload').dom.value = codeDocumento;\n");
		snippet.append("  funccarregarTemplateLoteDialog();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		jsDocumentContribution = new JavaScriptDocumentContribution("apagarDocumento");
		snippet = new StringBuffer();

		snippet.append("function apagarDocumento(codeDocumento){\n");
		// The store lookup uses the document code as the record id, and setting operacao to
		// apagarTemplateLote marks that record for deletion instead of removing it on the client.
		snippet.append("  var record = extvar_documentos_store.getById(codeDocumento);\n");
		snippet.append("  record.beginEdit();\n");
		snippet.append("  record.set('operacao','apagarTemplateLote');\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		return contributions;

	}

	protected IDocumentRepositoryManager getDocumentRepository() {
		// The IoC registry is asked once per instance and the result is cached; the check is not
		// synchronized.
		if (documentRepository == null) {
			documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		}
		return documentRepository;
	}


	@Override
	public String getOrderByField() {
		// Returns null, so no field is named for ordering by this column.
		return null;
	}

	protected IDIFSession getSession() {
		return session;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		// Rows must be TableDocumentos; any other record type throws ClassCastException.
		TableDocumentos tableDocumentos = (TableDocumentos)record;

		List<String> listaAccoesToShow = new ArrayList<String>();

		try {



			// The three checks are independent, and their order fixes the link order: upload, then
			// download, then delete.
			if (documentosFlows.getDocumentosRules().canCarregarTemplateGeracaoLoteDocumento(tableDocumentos.getCodeDocumento())) {
				listaAccoesToShow.add(TagLibUtils.getLink("javascript:carregarDocumento('" + tableDocumentos.getCodeDocumento() + "')", null, stageMessages.get("carregarTemplateDesc"), stageMessages.get("carregarTemplateDesc"), null, null));

			}

			if (documentosFlows.getDocumentosRules().canDescarregarTemplateLote(tableDocumentos)) {


				// The template is authorized for this session before its URL is rendered, so the
				// listener can serve it when the link is followed.
				getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), tableDocumentos.getTemplateGerLote());
				// For template id 42 the URL is the listener name followed by "?docID=42".
				String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + tableDocumentos.getTemplateGerLote();

				listaAccoesToShow.add(TagLibUtils.getLink(docURL, "doc" + tableDocumentos.getTemplateGerLote(), stageMessages.get("descarregarTemplate"), stageMessages.get("descarregarTemplate"), null, null));


			}

			if (documentosFlows.getDocumentosRules().canApagarTemplateLote(tableDocumentos)) {
				listaAccoesToShow.add(TagLibUtils.getLink("javascript:apagarDocumento('" + tableDocumentos.getCodeDocumento() + "')", null, stageMessages.get("apagarTemplateDesc"), stageMessages.get("apagarTemplateDesc"), null, null));

			}

		}
		catch (TooManyContextParamsException e) {
			// Rule and dataset errors are printed and swallowed, so links added before the failure
			// still appear and the cell never fails.
			e.printStackTrace();
		}
		catch (MissingContextException e) {
			e.printStackTrace();
		}
		catch (RuleGroupException e) {
			e.printStackTrace();
		}
		catch (DataSetException e) {
			e.printStackTrace();
		}

		StringBuffer result = new StringBuffer();

		if (listaAccoesToShow.size() > 0) {
			for (String accao : listaAccoesToShow) {
				// With upload and delete allowed, the result is the upload link, " | ", then the
				// delete link.
				if (result.length() > 0)
					result.append(SEPARADOR_ACCOES);
				result.append(accao);
			}
		} else {
			// A row with no permitted action shows "-" rather than an empty cell.
			result.append("-");
		}

		return result.toString();
	}

}
