/*
 * Renders the action cell of a request grid and injects the browser-side JavaScript that cell
 * needs. For each request, getValue asks the documentos rules whether it may be cancelled and, if
 * so, returns a link calling efectuarOperacaoRequerimento. getContributions adds that function and
 * updateRequerimento to the page. The first shows a Yes/No confirmation built from stageMessages;
 * on "yes" the second sets the 'operacao' field of the matching record in the
 * extvar_requerimentos_store client store. The links from getValue only work when the scripts from
 * getContributions are rendered on the same page.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.ConsultaRequerimentos;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoRequerimentoCalcField extends AbstractCalcField {

	/**
	 * Rules source; getValue asks its documentos rules whether a given request can be cancelled.
	 */
	DocumentosFlow documentosFlows;
	
	/**
	 * Labels read by key (tituloConfirmacaoAlteracao, mensagemConfirmacaoAlteracao, operCancelar,
	 * cancelar) and inserted as-is into single-quoted JavaScript strings and link text; a missing
	 * key is concatenated as the text null.
	 */
	Map<String, String> stageMessages;
	
	public AccaoRequerimentoCalcField(Map<String, String> stageMessages, DocumentosFlow documentosFlow) {
		
		this.stageMessages = stageMessages;
		this.documentosFlows = documentosFlow;
		
	}
	
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		
		// Keeps whatever the parent contributes and appends two named scripts to that list.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
	
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("efectuarOperacaoRequerimento");
		StringBuffer snippet = new StringBuffer();
		
		snippet.append("function efectuarOperacaoRequerimento(idRequerimento, operacao, descricaoOperacao){\n");
		// Finds the record by id in the client store so the dialog can show the request's
		// description.
		snippet.append("  var descricao = extvar_requerimentos_store.getById(idRequerimento).data.tableRequerimento_descRequerimento;\n");
		snippet.append("  Ext.Msg.show({\n");
		
		//TODO: ver se os messages tb podem vir do idioma do utilizador (relacionado com o getContributions(IDIF2TagExecutionContext tag, String calcFieldID))
		snippet.append("          title: '" + stageMessages.get("tituloConfirmacaoAlteracao") + "',\n");
		snippet.append("          width:500,\n");
		snippet.append("          height:200,\n");
		snippet.append("          icon: Ext.Msg.QUESTION,\n");
		snippet.append("          buttons: Ext.MessageBox.YESNO,\n");
		
		// The message template may hold ${operacao}, ${idRequerimento} and ${descricao}; a
		// JavaScript string replace swaps only the first occurrence of each on the client.
		snippet.append("          msg: '" + stageMessages.get("mensagemConfirmacaoAlteracao") + "'.replace('${operacao}',descricaoOperacao).replace('${idRequerimento}',idRequerimento).replace('${descricao}',descricao),\n");
		snippet.append("          fn : function(resp){\n");
		snippet.append("              if (resp==\"yes\"){\n");
		// Only the "yes" answer changes the record; any other answer closes the dialog with no
		// update.
		snippet.append("                  updateRequerimento(idRequerimento, operacao);\n");
		snippet.append("              }\n");
		snippet.append("          }\n");
		snippet.append("  });\n");
		snippet.append("}\n");
		
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		
		contributions.add(jsDocumentContribution);
		
		jsDocumentContribution = new JavaScriptDocumentContribution("updateRequerimento");
		
		snippet = new StringBuffer();
		snippet.append("function updateRequerimento(idRequerimento, operacao){\n");
		snippet.append("  var record = extvar_requerimentos_store.getById(idRequerimento);\n");
		// beginEdit and endEdit wrap the set so the store sees the change of operacao as one edit.
		snippet.append("  record.beginEdit();\n");
		snippet.append("  record.set('operacao',operacao);\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");
		
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		
		contributions.add(jsDocumentContribution);
		
		return contributions;
		
	}
	
	@Override
	public String getOrderByField() {
		// No field to order this computed column by.
		return null;
	}

	@Override
	public String getValue(Object record, String CalcFieldID) {
		String result = null;
		
		Requerimento requerimento = (Requerimento) record;
		
		try {
		
			// Without cancel permission the result stays null and the cell later falls back to
			// "-".
			if (  documentosFlows.getDocumentosRules().canCancelarRequerimento(requerimento) ) {
	
				// For request 42 the href is javascript:efectuarOperacaoRequerimento('42',
				// '<DO_CANCELAR value>', '<operCancelar label>'); the 'cancelar' label is used as
				// both the link text and its title.
				result = TagLibUtils.getLink(
						"javascript:efectuarOperacaoRequerimento('" + requerimento.getIdRequerimento()
															+ "', '"+ConsultaRequerimentos.DO_CANCELAR+"', '"+stageMessages.get("operCancelar")+"')",
						null,
						stageMessages.get("cancelar"),
						stageMessages.get("cancelar"),
						null,
						null
				);
				
			} 
				
		} catch (TooManyContextParamsException e) {
			// Rule and data errors are printed and not rethrown, leaving result null so the cell
			// shows "-".
			e.printStackTrace();
		} catch (MissingContextException e) {
			e.printStackTrace();
		} catch (RuleGroupException e) {
			e.printStackTrace();
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		
		// Both the not-allowed case and the error case render the same "-" placeholder.
		if (result==null) {
			result = "-";
		}
		
		return result;
			
	}

}
