/*
 * Builds the actions cell of a requests grid. For each Requerimento row it asks the
 * DocumentosRules which state changes are allowed: take ownership, process, invalidate, approve or
 * reject. It renders one javascript link per allowed change and joins them with the separator. The
 * constructor reads once which staff codes are linked to each request type, so the take-ownership
 * check needs no query per row. getContributions emits the client functions that the links call:
 * three of them fill and open a dialog from the grid store, and updateRequerimento writes the
 * chosen operation back into a store record.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.GestaoRequerimentos;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoRequerimentoCalcField extends AbstractCalcField {

    /**
     * Placed only between links, never before the first one or after the last one.
     */
    private final String SEPARADOR_ACCOES = " | ";
    /**
     * Staff member for whom the actions are computed; it is passed as the last argument to
     * canTomarPosseRequerimento.
     */
    String               codeFuncionario;
    DocumentosFlow       documentosFlows;
    // Códigos de funcionário (separados por vírgula) por código de requerimento
    HashMap<String, String> requerimentoFuncionariosMap = new HashMap<String, String>();
    ISIGESInstance         sigesInstance;
    Map<String, String>    stageMessages;

    public AccaoRequerimentoCalcField(Map<String, String> stageMessages, DocumentosFlow documentosFlows, String codeFuncionario, ISIGESInstance sigesInstance) throws DataSetException {
        this.stageMessages = stageMessages;
        this.documentosFlows = documentosFlows;
        this.codeFuncionario = codeFuncionario;
        this.sigesInstance = sigesInstance;

        // Reads every request-type/staff link row once per construction, joined so that
        // getFuncionarios and getTableRequerimento return loaded objects. A DataSetException here
        // propagates out of the constructor.
        List<TableRequerimentoFunc> listaRequerimentosFuncionarios = sigesInstance.getDocumentos().getTableRequerimentoFuncDataSet().query().addJoin(TableRequerimentoFunc.FK().funcionarios(), JoinType.NORMAL).addJoin(TableRequerimentoFunc.FK().tableRequerimento(), JoinType.NORMAL).asList();

        for (TableRequerimentoFunc tbReqFunc : listaRequerimentosFuncionarios) {

            // The first row seen for a request code seeds an empty string, so the concatenation
            // below starts clean. Example: rows (type 5, staff 12) and (type 5, staff 30) leave
            // "12,30," under key "5", trailing comma included.
            if (requerimentoFuncionariosMap.get(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString()) == null)
                requerimentoFuncionariosMap.put(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString(), "");
            requerimentoFuncionariosMap.put(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString(), requerimentoFuncionariosMap.get(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString()) + tbReqFunc.getFuncionarios().getCodeFuncionario() + ",");
        }
    }

    /**
     * Escapa um valor para ser usado numa string JavaScript entre plicas dentro de um atributo HTML.
     */
    private String escapeJavaScript(String value) {
        // A null name is returned unchanged rather than escaped.
        if (value == null)
            return null;
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Hex escapes leave no quote, ampersand, percent or angle bracket for
        // the HTML attribute or URL parser to act on; for example O'Neil becomes O\x27Neil.
        return value.replace("\\", "\\\\").replace("'", "\\x27").replace("\"", "\\x22").replace("&", "\\x26").replace("%", "\\x25")
                .replace("<", "\\x3c").replace(">", "\\x3e");
    }

    /**
     * Returns an anchor whose href calls one of the functions emitted by getContributions with
     * (id, operation, description, requester). Only the requester is escaped here; the id is
     * numeric and the other two come from constants and stage messages.
     */
    private String buildLink(Long idRequerimento, String operacao, String mensagem, String requerente) {

        requerente = escapeJavaScript(requerente);

        // Approve and reject each have their own dialog function; every other operation goes to
        // the generic state-change dialog.
        if (operacao == GestaoRequerimentos.DO_DEFERIR) {
            // Only the approve link passes the message as the description, so only its dialog
            // title gets the action name in place of ${operacao}.
            return TagLibUtils.getLink("javascript:efectuarOperacaoDeferir('" + idRequerimento + "', '" + operacao + "', '" + mensagem + "','" + requerente + "')", null, mensagem, mensagem, null, null);
        } else if (operacao == GestaoRequerimentos.DO_INDEFERIR) {
            // The third argument is empty, so the reject dialog title replaces ${operacao} with an
            // empty string.
            return TagLibUtils.getLink("javascript:efectuarOperacaoIndeferir('" + idRequerimento + "', '" + operacao + "', '" + "','" + requerente + "')", null, mensagem, mensagem, null, null);
        } else {
            // Take ownership, process and invalidate all share this dialog; the operation code in
            // the second argument is what tells them apart on submit.
            return TagLibUtils.getLink("javascript:efectuarOperacaoRequerimento('" + idRequerimento + "', '" + operacao + "', '" + "','" + requerente + "')", null, mensagem, mensagem, null, null);
        }

    }

    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

        // The base contributions are kept and the four named snippets below are appended to the
        // same list.
        List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

        JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution(
                "efectuarOperacaoRequerimento");
        StringBuffer snippet = new StringBuffer();

        // Looks up the row in extvar_requerimentos_store by id, so the request must be loaded in
        // that store. It resets observation and the public checkbox so that values from an earlier
        // use of the dialog don't carry over, then opens the dialog and sets its title.
        snippet.append("function efectuarOperacaoRequerimento(idRequerimento, operacao, descricaoOperacao, requerente){\n");
        snippet.append("  var descricao = extvar_requerimentos_store.getById(idRequerimento).data.tableRequerimento_descRequerimento;\n");
        // The name is HTML-encoded here because it goes into innerHTML; escapeJavaScript only
        // protects the string literal inside the link.
        snippet.append("    Ext.get('requerente').dom.innerHTML = Ext.util.Format.htmlEncode(requerente);\n");
        snippet.append("    Ext.get('codeRequerimento').dom.innerHTML = '" + stageMessages.get("ID") + ": ' + idRequerimento;\n");
        snippet.append("    Ext.get('descRequerimento').dom.innerHTML = '" + stageMessages.get("descRequerimento") + ": ' + descricao;\n");
        snippet.append("    Ext.get('idRequerimento').dom.value = idRequerimento;\n");
        snippet.append("    Ext.get('operacao').dom.value = operacao;\n");
        snippet.append("    Ext.get('observacao').dom.value = '';\n");
        snippet.append("    Ext.get('publico').dom.checked = false;\n");
        // The dialog is created or shown before its title is set, since
        // extvar_funcalterarRequerimentoDialog is used right after.
        snippet.append("    funcalterarRequerimentoDialog();\n");
        snippet.append("    extvar_funcalterarRequerimentoDialog.setTitle( '" + stageMessages.get("alteracaoTitle") + "'.replace('${operacao}',descricaoOperacao));\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        ///// fim da parte da mudança de estado de requerimento
        jsDocumentContribution = new JavaScriptDocumentContribution(
                "efectuarOperacaoIndeferir");
        snippet = new StringBuffer();

        // Same steps as the generic function, but for the elements with the Indeferir suffix. No
        // operation field is written, because this dialog only rejects.
        snippet.append("function efectuarOperacaoIndeferir(idRequerimento, operacao, descricaoOperacao,requerente){\n");
        snippet.append("  var descricao = extvar_requerimentos_store.getById(idRequerimento).data.tableRequerimento_descRequerimento;\n");
        snippet.append("    Ext.get('requerenteIndeferir').dom.innerHTML = Ext.util.Format.htmlEncode(requerente);\n");
        snippet.append("    Ext.get('codeRequerimentoIndeferir').dom.innerHTML = '" + stageMessages.get("ID") + ": ' + idRequerimento;\n");
        snippet.append("    Ext.get('descRequerimentoIndeferir').dom.innerHTML = '" + stageMessages.get("descRequerimento") + ": ' + descricao;\n");
        snippet.append("    Ext.get('idRequerimentoIndeferir').dom.value = idRequerimento;\n");
        snippet.append("    Ext.get('observacaoIndeferir').dom.value = '';\n");
        snippet.append("    Ext.get('publicoIndeferir').dom.checked = false;\n");
        snippet.append("    funcindeferirDialog();\n");
        snippet.append("    extvar_funcindeferirDialog.setTitle( '" + stageMessages.get("alteracaoTitle") + "'.replace('${operacao}',descricaoOperacao));\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);
        /// fim de indeferir

        jsDocumentContribution = new JavaScriptDocumentContribution(
                "efectuarOperacaoDeferir");
        snippet = new StringBuffer();

        // Same steps again for the elements with the Deferir suffix and the approve dialog.
        snippet.append("function efectuarOperacaoDeferir(idRequerimento, operacao, descricaoOperacao,requerente){\n");
        snippet.append("  var descricao = extvar_requerimentos_store.getById(idRequerimento).data.tableRequerimento_descRequerimento;\n");
        snippet.append("    Ext.get('requerenteDeferir').dom.innerHTML = Ext.util.Format.htmlEncode(requerente);\n");
        snippet.append("    Ext.get('codeRequerimentoDeferir').dom.innerHTML = '" + stageMessages.get("ID") + ": ' + idRequerimento;\n");
        snippet.append("    Ext.get('descRequerimentoDeferir').dom.innerHTML = '" + stageMessages.get("descRequerimento") + ": ' + descricao;\n");
        snippet.append("    Ext.get('idRequerimentoDeferir').dom.value = idRequerimento;\n");
        snippet.append("    Ext.get('observacaoDeferir').dom.value = '';\n");
        snippet.append("    Ext.get('publicoDeferir').dom.checked = false;\n");
        snippet.append("    funcdeferirDialog();\n");
        snippet.append("    extvar_funcdeferirDialog.setTitle( '" + stageMessages.get("alteracaoTitle") + "'.replace('${operacao}',descricaoOperacao));\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);
        /// fim de deferir

        jsDocumentContribution = new JavaScriptDocumentContribution(
                "updateRequerimento");
        snippet = new StringBuffer();
        // Writes operation, observation and public flag into the store record for the given id.
        // beginEdit and endEdit group the three sets so that the record is updated as one edit.
        snippet.append("function updateRequerimento(idRequerimento, operacao, observacao, publico){\n");
        snippet.append("  var record = extvar_requerimentos_store.getById(idRequerimento);\n");
        snippet.append("  record.beginEdit();\n");
        snippet.append("  record.set('operacao', operacao);\n");
        snippet.append("  record.set('observacao', observacao);\n");
        snippet.append("  record.set('publico', publico);\n");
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

        List<String> listaAccoes = new ArrayList<String>();

        Requerimento requerimento = (Requerimento) record;
        Long idRequerimento = requerimento.getIdRequerimento();
        // Each link gets the applicant's name for display in the dialog.
        String requerente = requerimento.getIndividuo().getNome();

        try {
            // Assumir Posse

            if (documentosFlows.getDocumentosRules().canTomarPosseRequerimento(idRequerimento, requerimentoFuncionariosMap.get(requerimento.getTableRequerimento().getCodeRequerimento().toString()), codeFuncionario)) {
                listaAccoes.add(buildLink(idRequerimento, GestaoRequerimentos.DO_TOMAR_POSSE, stageMessages.get("tomarPosse"), requerente));
            }

            // Every rule is checked on its own, so one row can show several links, always in the
            // order take ownership, process, invalidate, approve, reject.
            if (documentosFlows.getDocumentosRules().canProcessarRequerimento(requerimento)) {
                listaAccoes.add(buildLink(idRequerimento, GestaoRequerimentos.DO_PROCESSAR, stageMessages.get("processar"), requerente));
            }

            if (documentosFlows.getDocumentosRules().canInvalidarRequerimento(requerimento)) {
                listaAccoes.add(buildLink(idRequerimento, GestaoRequerimentos.DO_INVALIDAR, stageMessages.get("invalidar"), requerente));
            }

            if (documentosFlows.getDocumentosRules().canDeferirRequerimento(requerimento)) {
                listaAccoes.add(buildLink(idRequerimento, GestaoRequerimentos.DO_DEFERIR, stageMessages.get("deferir"), requerente));
            }


            if (documentosFlows.getDocumentosRules().canIndeferirRequerimento(requerimento)) {
                 listaAccoes.add(buildLink(idRequerimento, GestaoRequerimentos.DO_INDEFERIR, stageMessages.get("indeferir"), requerente));
            }

        } catch (TooManyContextParamsException e) {
            // Any rule exception is printed and stops the remaining checks; the links already
            // gathered are still rendered below.
            e.printStackTrace();
        } catch (MissingContextException e) {
            e.printStackTrace();
        } catch (RuleGroupException e) {
            e.printStackTrace();
        } catch (DataSetException e) {
            e.printStackTrace();
        } catch (IdentityManagerException e) {
            e.printStackTrace();
        }

        StringBuffer result = new StringBuffer();

        // With no allowed action the cell shows "-". Example: if process and approve are allowed,
        // the cell is the process link, then " | ", then the approve link.
        if (listaAccoes.size() > 0) {
            for (String accao : listaAccoes) {
                if (result.length() > 0) {
                    result.append(SEPARADOR_ACCOES);
                }
                result.append(accao);
            }
        } else {
            result.append("-");
        }
        return result.toString();
    }

}
