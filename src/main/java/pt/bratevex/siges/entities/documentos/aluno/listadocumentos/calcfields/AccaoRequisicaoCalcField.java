/*
 * Grid column for the document request list that shows a cancel link on each row the document
 * rules allow, along with the browser-side code that link calls. getContributions adds two
 * JavaScript functions to the page. The first, efetuarOperacaoRequisicao, opens an Ext yes/no
 * confirmation built from stage messages. On "yes" it calls the second, updateRequisicao, which
 * writes the chosen operation into the 'operacao' field of the matching record in
 * extvar_requisicaoDocumentos_store. getValue renders, per row, the link that feeds the request
 * number, the DO_CANCELAR operation and its label into the first function, or "-" when there is
 * none.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.PesquisaDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoRequisicaoCalcField extends AbstractCalcField {

	/**
	 * Flow whose document rules decide, per request, whether cancelling is offered.
	 */
	DocumentosFlow 			documentosFlows;
	/**
	 * Localized texts; this class reads the keys tituloConfirmacaoAlteracao,
	 * mensagemConfirmacaoAlteracao and cancelar.
	 */
	Map<String, String> 		stageMessages;
    
    public AccaoRequisicaoCalcField(Map<String, String> stageMessages, DocumentosFlow documentosFlows)  {
        this.stageMessages 	= stageMessages;
        this.documentosFlows= documentosFlows;
    }
    
    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
    	// Builds on the parent's contributions, so both functions are added next to whatever the
    	// base column already needs.
    	List<IDocumentContribution> 	contributions 			= super.getContributions(tag, calcFieldID);
		JavaScriptDocumentContribution 	jsDocumentContribution	= new JavaScriptDocumentContribution("efetuarOperacaoRequisicao");
		StringBuffer snippet = new StringBuffer();
		
    	snippet.append("function efetuarOperacaoRequisicao(numberRequisicao, operacaoRequisicao,\n");
    	snippet.append("                                   descricaoOperacao){\n");
    	snippet.append("  var docStore = extvar_requisicaoDocumentos_store;\n");
    	// The store is looked up by request number, so record ids in that store must be request
    	// numbers; the record's tableDocumentos_titulo fills the ${documento} placeholder.
    	snippet.append("  var documento = docStore.getById(numberRequisicao).data.tableDocumentos_titulo;\n");
    	snippet.append("  Ext.Msg.show({\n");
    	snippet.append("    title: '" + stageMessages.get("tituloConfirmacaoAlteracao") + "',\n");
    	snippet.append("    width: 500,\n");
    	snippet.append("    height: 200,\n");
    	snippet.append("    icon: Ext.Msg.QUESTION,\n");
    	snippet.append("    buttons: Ext.MessageBox.YESNO,\n");
    	// Placeholders are filled in the browser with String.replace on a string pattern, which
    	// replaces only the first occurrence of each.
    	snippet.append("    msg: '" + stageMessages.get("mensagemConfirmacaoAlteracao") + "'.replace('${operacao}',descricaoOperacao).replace('${requisicao}',numberRequisicao).replace('${documento}',documento),\n");
    	snippet.append("    fn: function(resp){\n");
    	snippet.append("          if (resp==\"yes\"){\n");
    	snippet.append("            updateRequisicao(numberRequisicao, operacaoRequisicao, '');\n");
    	snippet.append("          }\n");
    	snippet.append("        }\n");
    	snippet.append("  });\n");
    	snippet.append("}\n");
		
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
    	contributions.add(jsDocumentContribution);
    	
		jsDocumentContribution	= new JavaScriptDocumentContribution("updateRequisicao");
		
		snippet = new StringBuffer();

    	snippet.append("function updateRequisicao(numberRequisicao, operacaoRequisicao, motivoAlteracaoEstado){\n");
    	snippet.append("  var record = extvar_requisicaoDocumentos_store.getById(numberRequisicao);\n");
    	// Wrapping the set in beginEdit/endEdit groups the change into one edit of the record.
    	snippet.append("  record.beginEdit();\n");
    	snippet.append("  record.set('operacao', operacaoRequisicao);\n");
    	snippet.append("  record.endEdit();\n");
    	snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
    	contributions.add(jsDocumentContribution);
        
        return contributions;
    }
    
    public String getOrderByField() {
    	return null;
    }
    
    public String getValue(Object record, String calcFieldID) {
    	String result = null;
		
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos) record;
		
		try {
			// Any exception from the rules check is printed and the row falls back to "-".
			if(documentosFlows.getDocumentosRules().canCancelarRequisicao(requisicao)) {
				// For request 123 the href becomes javascript:efetuarOperacaoRequisicao('123',
				// '<DO_CANCELAR>', '<cancelar text>'); the same text serves as link label and
				// title.
				result = TagLibUtils.getLink("javascript:efetuarOperacaoRequisicao('" + requisicao.getNumberRequisicao() +"', '"
											+  PesquisaDocumentos.DO_CANCELAR 	 + "', '"
											+  stageMessages.get("cancelar") + 	 "')", 		null,
											   stageMessages.get("cancelar"),		stageMessages.get("cancelar"), 			null,	null);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Rows that cannot be cancelled, or whose check failed, show "-" instead of an empty cell.
		if(result == null)
			result = "-";
    	
    	return result;
    }
}
