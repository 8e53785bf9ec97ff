/*
 * Renders, for each document row of a request grid, either "-" or a link that calls a browser-side
 * function. getContributions adds that function to the page, and getValue writes the row's
 * document id into each link it renders. When the link is followed, the function marks the store
 * record whose id is that document id with the signing operation. getValue lists the signers
 * configured for the request's document type and asks the request rules, through the flow given to
 * the constructor, whether the link may be shown.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Grid column of a request's documents that offers the personal signature of each document while
 * the request awaits certification and the employee is one of the document's signers.
 */
public class AcaoDocumentosRequisicaoCalcField extends AbstractCalcField {

	String codeFuncionario;
	DocumentosFlow documentosFlows;
	String emailFuncionario;
	ISIGESInstance sigesInstance;
	/**
	 * Labels by key; getValue uses the "certificar" entry both as the link's text and as its
	 * title.
	 */
	Map<String, String> stageMessages;

	public AcaoDocumentosRequisicaoCalcField(Map<String, String> stageMessages, DocumentosFlow documentosFlows, String codeFuncionario,
			String emailFuncionario, ISIGESInstance sigesInstance) {
		this.stageMessages = stageMessages;
		this.documentosFlows = documentosFlows;
		this.codeFuncionario = codeFuncionario;
		this.emailFuncionario = emailFuncionario;
		this.sigesInstance = sigesInstance;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		// The contribution is given the same name as the function that the links call.
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("assinarDocumentoRequisicao");
		StringBuffer snippet = new StringBuffer();

		// Marks the document's row with the signing operation, which the grid's PUT carries.
		snippet.append("function assinarDocumentoRequisicao(idDocumento){\n");
		// The function depends on the grid's store variable, which is tied to the grid id
		// documentosRequisicaoGrid, and on the record id being the document id that getValue puts
		// in the link.
		snippet.append("  var record = extvar_documentosRequisicaoGrid_store.getById(idDocumento);\n");
		// The operation is set between beginEdit and endEdit, so the record holds it as a single
		// completed edit.
		snippet.append("  record.beginEdit();\n");
		snippet.append("  record.set('operacao', '" + AbstractGestao.DO_ASSINAR + "');\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		return contributions;
	}

	@Override
	public String getOrderByField() {
		// No single field backs this column, so there is nothing to order it by.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		RequisicaoDocumentosDoc documento = (RequisicaoDocumentosDoc) record;
		RequisicaoDocumentos requisicao = documento.getRequisicaoDocumentos();
		// "-" is what the cell shows when the link is not allowed and also when the lookup fails.
		String result = "-";

		try {
			// The signers of the document, as a comma-terminated list of employee codes.
			StringBuffer funcionariosAssinar = new StringBuffer();
			// Signers come from the configuration of the request's document type, not of the
			// single document; for signer codes 12 and 40 the buffer becomes "12,40,".
			List<TableDocumentosFuncAssinar> lista = TableDocumentosFuncAssinar.getDataSetInstance().query()
					.equals(TableDocumentosFuncAssinar.FK().tableDocumentos().CODEDOCUMENTO(), requisicao.getTableDocumentos().getCodeDocumento().toString())
					.asList();
			for (TableDocumentosFuncAssinar funcionario : lista)
				funcionariosAssinar.append(funcionario.getFuncionarios().getCodeFuncionario()).append(",");

			// Both conditions must hold: the document has a digital file and the rules allow
			// personal signature. An empty signer list is passed as null rather than "", so the
			// rules see that no signers are configured.
			if (documento.getIdDocDigital() != null && documentosFlows.getDocumentosRules().canAssinarPessoalmenteRequisicaoDocumento(requisicao,
					lista.isEmpty() ? null : funcionariosAssinar.toString())) {
				// For a document with id 7 the link target is
				// javascript:assinarDocumentoRequisicao('7').
				result = TagLibUtils.getLink("javascript:assinarDocumentoRequisicao('" + documento.getId() + "')", null, stageMessages.get("certificar"),
						stageMessages.get("certificar"), null, null);
			}
		} catch (Exception e) {
			// A failed query or rule check leaves the "-" result and only prints the trace, so the
			// grid still renders.
			e.printStackTrace();
		}

		return result;
	}
}
