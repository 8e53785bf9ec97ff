/*
 * Builds, for each document-request row of a grid, the HTML cell listing the action links the
 * current employee may use, and supplies the browser-side JavaScript functions those links call.
 * The constructor loads two maps once. One maps each document code to the employees assigned to
 * it, and the other maps it to the employees allowed to sign it. For each row, getValue combines
 * these maps with the rules in documentosFlows and branches on the request's situation code. It
 * turns each allowed action into a link and joins the links with a separator. The links call
 * functions named in getContributions, so the page must render those contributions for the links
 * to work.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.GestaoDocumentos;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Computed grid column: one instance serves every row, so the maps filled in the constructor are
 * shared by all later getValue calls and are never refreshed.
 */
public class AccaoRequisicaoCalcField extends AbstractCalcField {

	/**
	 * Placed only between links, never before the first one or after the last.
	 */
	private final String SEPARADOR_ACCOES = " | ";

	/**
	 * Current employee code. It is passed to canTomarPosseRequisicao and also concatenated
	 * unquoted into the signing JavaScript, where it becomes a bare literal.
	 */
	String codeFuncionario;
	DocumentosFlow documentosFlows;
	/**
	 * Document code to signer codes, e.g. "12,15,"; read only in the certification branch of
	 * getValue.
	 */
	HashMap<String,String> documentosFuncionariosAssinarMap = new HashMap<String,String>();
	/**
	 * Document code to assigned employee codes; read only by the take-possession check in
	 * getValue.
	 */
	HashMap<String,String> documentosFuncionariosMap = new HashMap<String,String>();
	/**
	 * Inserted between single quotes into the signing request built by getContributions.
	 */
	String emailFuncionario;
	ISIGESInstance sigesInstance;
    /**
     * Label and text lookup used both for link captions and inside single-quoted JavaScript
     * strings; a missing key concatenates as the text "null".
     */
    Map<String, String> stageMessages;

    /**
     * Stores the context and then runs two unfiltered queries over whole tables. A
     * DataSetException from either query propagates, so the field is not created.
     */
    public AccaoRequisicaoCalcField(Map<String, String> stageMessages, DocumentosFlow documentosFlows, String codeFuncionario, String emailFuncionario, ISIGESInstance sigesInstance) throws DataSetException {
        this.stageMessages = stageMessages;
        this.documentosFlows = documentosFlows;
        this.codeFuncionario = codeFuncionario;
        this.sigesInstance = sigesInstance;
        this.emailFuncionario = emailFuncionario;

        // Both foreign keys are joined so that getTableDocumentos and getFuncionarios are loaded
        // for every row read in the loop below.
        List<TableDocumentosFuncionarios> listaDocumentosFuncionarios = sigesInstance.getDocumentos().getTableDocumentosFuncionariosDataSet().query()
                .addJoin(TableDocumentosFuncionarios.FK().funcionarios(), JoinType.NORMAL)
                .addJoin(TableDocumentosFuncionarios.FK().tableDocumentos(), JoinType.NORMAL)
                .asList();

        // Per document code, a comma-separated list of the assigned employee codes
        for(TableDocumentosFuncionarios tbDocFunc: listaDocumentosFuncionarios) {
            // The first time a document code appears it is seeded with an empty string, so the
            // concatenation below does not start with "null".
            if (documentosFuncionariosMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) == null)
                documentosFuncionariosMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), "");

            // Each code is appended with a trailing comma. For rows (doc 7, emp 12) and (doc 7,
            // emp 15), key "7" becomes "12," and then "12,15,".
            documentosFuncionariosMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), documentosFuncionariosMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) + tbDocFunc.getFuncionarios().getCodeFuncionario() + ",");
        }

        // Same query shape for the signers table, but the dataset comes from the static
        // getDataSetInstance rather than from sigesInstance.
        List<TableDocumentosFuncAssinar> listaDocumentosFuncionariosAssinar = TableDocumentosFuncAssinar.getDataSetInstance().query()
                .addJoin(TableDocumentosFuncAssinar.FK().funcionarios(), JoinType.NORMAL)
                .addJoin(TableDocumentosFuncAssinar.FK().tableDocumentos(), JoinType.NORMAL)
                .asList();

        // Same accumulation as above, keyed by the same document-code string, so getValue can use
        // one key for both maps.
        for(TableDocumentosFuncAssinar tbDocFunc: listaDocumentosFuncionariosAssinar) {
            if (documentosFuncionariosAssinarMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) == null)
                documentosFuncionariosAssinarMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), "");

            documentosFuncionariosAssinarMap.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), documentosFuncionariosAssinarMap.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) + tbDocFunc.getFuncionarios().getCodeFuncionario() + ",");
        }
    }



    /**
     * Shorthand for the common case where showMotivo is false, so the client shows a yes/no
     * confirmation instead of the reason dialog.
     */
    private String buildLink(Long numberRequisicao, String operacao, String mensagem, String requerente, Long codeInstituic) {
        return buildLink(numberRequisicao, operacao, mensagem, false, requerente, codeInstituic);
    }

	/**
	 * Builds a link whose href calls efetuarOperacaoRequisicao. The two institution flags are
	 * looked up again for every link, and they travel to updateRequisicao on the client.
	 */
	private String buildLink(Long numberRequisicao, String operacao, String mensagem, boolean showMotivo, String requerente, Long codeInstituic) {

        // These stay null if either rule lookup throws. Null concatenates as the JavaScript
        // literal null, which is falsy, so updateRequisicao's grid-refresh condition is then
        // false.
        Boolean isModoPortesPartilhadosAtivo = null;
        Boolean isMomentoGeracaoEmolumentosImediato  = null;
        try {
            isModoPortesPartilhadosAtivo = documentosFlows.getDocumentosRules().isModoPortesPartilhadosAtivo(codeInstituic);
            isMomentoGeracaoEmolumentosImediato  = documentosFlows.getDocumentosRules().isMomentoGeracaoEmolumentosImediato(codeInstituic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: request 345, operation op, showMotivo true, message "Validar", flags true and
        // false give javascript:efetuarOperacaoRequisicao('345', 'op', true, 'Validar',
        // true,false).
        return TagLibUtils.getLink("javascript:efetuarOperacaoRequisicao('" + numberRequisicao + "', '" + operacao + "', " + showMotivo + ", '" + mensagem + "', " + isModoPortesPartilhadosAtivo + "," + isMomentoGeracaoEmolumentosImediato + ")", null, mensagem, mensagem, null, null);
    }

	/**
	 * Adds five named JavaScript functions to the parent's contributions. Their names must match
	 * the calls emitted by buildLink and getValue. Each function looks up the row with
	 * getById(numberRequisicao), so the page store must be keyed by request number.
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
        List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

        //JS para fazer o refresh da lista de assinantes
        JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("pedidoAssinaturaDocumento");
        // The generated pedidoAssinaturaDocumento passes the request id to the signer picker's
        // store as an extra parameter, reloads it, and then opens the picker.
        StringBuffer snippet = new StringBuffer();
        snippet.append("function pedidoAssinaturaDocumento(numberRequisicao){\n");
        snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
        snippet.append("  var rec = storeReq.getById(numberRequisicao).data;\n");
        snippet.append("  var storeFunc = codeFuncionarioAssinarListPickerGrid_grid.getStore();\n");
        snippet.append("  storeFunc.getProxy().extraParams.requisicaoIDDocumentoRequestSignature = numberRequisicao;");
        snippet.append("  storeFunc.load();");
        snippet.append("  funccodeFuncionarioAssinarListPicker();\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        // The generated carregarDocumento opens the upload dialog and fills it with the request's
        // number, requester and document title, HTML-encoding record text.
        jsDocumentContribution = new JavaScriptDocumentContribution("carregarDocumento");

        snippet = new StringBuffer();
        snippet.append("function carregarDocumento(numberRequisicao, requerCertificacao, requerente){\n");
        snippet.append("  var descReq = '" + stageMessages.get("numberRequisicao") + "';\n");
        snippet.append("  var descTitle = '" + stageMessages.get("carregarDocumentoTitle") + "';\n");
        snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
        snippet.append("  var record = storeReq.getById(numberRequisicao).data;\n");
        snippet.append("  var documento = Ext.String.htmlEncode(record.tableDocumentos_titulo);\n");
        snippet.append("  funccarregarDocumentoDialog();\n");
        snippet.append("  Ext.get('requerenteUpload').dom.innerHTML = Ext.String.htmlEncode(record.pedidoRequisicoes_individuo_nome);\n");
        snippet.append("  Ext.get('requisicaoIDDocumentoUpload').dom.value = numberRequisicao;\n");
        // requerCertificacao comes from listaAcoesDocumento. When true, the file input accepts
        // only PDF; when false, any type is accepted.
        snippet.append("  Ext.get('docEntry').dom.accept = (requerCertificacao ? 'application/pdf' : '');\n");
        snippet.append("  Ext.get('numeroRequisicaoUpload').dom.innerHTML = descReq +' '+ numberRequisicao;\n");
        snippet.append("  Ext.get('descritivoRequisicaoUpload').dom.innerHTML = documento\n");
        snippet.append("  extvar_funccarregarDocumentoDialog.setTitle(descTitle);\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        //JS para fazer o refresh da lista de documentos de uma requisição de documentos
        jsDocumentContribution = new JavaScriptDocumentContribution("obterDocumentosRequisicao");

        snippet = new StringBuffer();
        snippet.append("function obterDocumentosRequisicao(numberRequisicao){\n");
        snippet.append("  var descReq = '" + stageMessages.get("numberRequisicao") + " '+ numberRequisicao;\n");
        snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
        snippet.append("  var record = storeReq.getById(numberRequisicao).data;\n");
        snippet.append("  var documento = Ext.String.htmlEncode(record.tableDocumentos_titulo);\n");
        snippet.append("  var situacao = Ext.String.htmlEncode(record.tableSituacaoRequisicao_descricao);\n");
        snippet.append("\n");
        snippet.append("  funcdocumentosRequisicaoDialog();\n");
        snippet.append("  Ext.get('requerenteDoc').dom.innerHTML = Ext.String.htmlEncode(record.pedidoRequisicoes_individuo_nome);\n");
        snippet.append("  Ext.get('numeroRequisicaoDoc').dom.innerHTML = descReq +' | '+ situacao;\n");
        snippet.append("  Ext.get('descritivoRequisicaoDoc').dom.innerHTML = documento;\n");
        // The hidden field and the store's extra parameter both carry the request number, and the
        // documents grid reloads with it.
        snippet.append("  Ext.get('numberRequisicao').dom.value = numberRequisicao;\n");
        snippet.append("\n");
        snippet.append("  var docStore = extvar_documentosRequisicaoGrid_store;\n");
        snippet.append("  docStore.getProxy().extraParams.numberRequisicao = numberRequisicao;");
        snippet.append("  docStore.load();");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        // Scope ids compared on the client with record.tableDocumentos_reqCertificacao to decide
        // whether a signing action goes through PDF signing.
        String assinaPersonal = DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId();
        String assinaInstPers = DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId();

        jsDocumentContribution = new JavaScriptDocumentContribution("efetuarOperacaoRequisicao");

        snippet = new StringBuffer();

        // Two paths. If showMotivo is true, it fills the reason dialog's hidden fields and resets
        // the reason text and public flag before opening it. Otherwise it asks for yes/no
        // confirmation.
        snippet.append("function efetuarOperacaoRequisicao(numberRequisicao, operacaoRequisicao, showMotivo,\n");
        snippet.append("                                   descricaoOperacao, isModoPortesPartilhadosAtivo,\n");
        snippet.append("                                   isMomentoGeracaoEmolumentosImediato){\n");
        snippet.append("  var descReq = '" + stageMessages.get("numberRequisicao") + "';\n");
        snippet.append("  var descHelp = '" + stageMessages.get("motivoHelpText") + "';\n");
        snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
        snippet.append("  var record = storeReq.getById(numberRequisicao).data;\n");
        snippet.append("  var documento = Ext.String.htmlEncode(record.tableDocumentos_titulo);\n");
        snippet.append("  if (showMotivo){\n");
        snippet.append("    Ext.get('requisicaoIDAlterarSituacao').dom.value = numberRequisicao;\n");
        snippet.append("    Ext.get('operacaoAlterarSituacao').dom.value = operacaoRequisicao;\n");
        snippet.append("    Ext.get('motivoAlteracaoEstado').dom.value = descHelp;\n");
        snippet.append("    Ext.get('publicoMotivo').dom.checked = false; \n");
        snippet.append("    Ext.get('requisicaoIDDocumentoObsUpload').dom.value = numberRequisicao;\n");
        snippet.append("    Ext.get('docObsEntry').dom.value = '';\n");
        snippet.append("    Ext.get('numeroRequisicao').dom.innerHTML = descReq +' '+ numberRequisicao;\n");
        snippet.append("    Ext.get('descritivoRequisicao').dom.innerHTML = documento;\n");
        snippet.append("    Ext.get('requerente').dom.innerHTML = Ext.String.htmlEncode(record.pedidoRequisicoes_individuo_nome);\n");
        snippet.append("    funcalterarSituacaoMotivoDialog();\n");
        // JavaScript String.replace with a string pattern replaces only the first ${operacao} in
        // the title template.
        snippet.append("    extvar_funcalterarSituacaoMotivoDialog.setTitle('" + stageMessages.get("motivoTitle") + "'.replace('${operacao}',descricaoOperacao));\n");
        snippet.append("  } else {\n");
        snippet.append("    Ext.Msg.show({\n");
        snippet.append("      title: '" + stageMessages.get("tituloConfirmacaoAlteracao") + "',\n");
        snippet.append("      width: 500,\n");
        snippet.append("      height: 200,\n");
        snippet.append("      icon: Ext.Msg.QUESTION,\n");
        snippet.append("      buttons: Ext.MessageBox.YESNO,\n");
        // The message template gets ${operacao}, ${requisicao} and ${documento} filled in, each
        // only at its first occurrence.
        snippet.append("      msg: '" + stageMessages.get("mensagemConfirmacaoAlteracao") + "'.replace('${operacao}', descricaoOperacao).replace('${requisicao}', numberRequisicao).replace('${documento}', documento),\n");
        snippet.append("      fn: function(resp){\n");
        snippet.append("            if (resp == \"yes\"){\n");
        // On yes, a signing operation whose document needs personal or institutional-personal
        // certification goes to refreshsignpdf, with funcsignDocument run as its callback. Any
        // other case goes straight to updateRequisicao.
        snippet.append("              if ("+ "operacaoRequisicao == '" + GestaoDocumentos.DO_ASSINAR + "' &&\n");
        snippet.append("                  (record.tableDocumentos_reqCertificacao == '" + assinaPersonal + "' ||\n");
        snippet.append("                   record.tableDocumentos_reqCertificacao == '" + assinaInstPers + "')){\n");
        snippet.append("                refreshsignpdf(\n");
        snippet.append("                  {docId: record.idDocumentoDigital,\n");
        snippet.append("                   listOfConfiguredPersonalTypes: record.tableDocumentos_tipoCertificacaoPessoal,\n");
        snippet.append("                   externalSignatureSignatureBusinessId: numberRequisicao,\n");
        // Fixed business implementation key paired with the request number as the business id of
        // the external signature.
        snippet.append("                   externalSignatureBusinessImplementation: 'REQ_DOCUMENTOS',\n");
        snippet.append("                   codePersonRequestingSignature:" + codeFuncionario + ",\n");
        snippet.append("                   signaturePageGlobal: record.tableDocumentos_signaturePage,\n");
        snippet.append("                   signaturePositionHorizontalGlobal: record.tableDocumentos_signaturePositionHorizontal,\n");
        snippet.append("                   signaturePositionVerticalGlobal: record.tableDocumentos_signaturePositionVertical,\n");
        snippet.append("                   externalSignatureName: record.tableDocumentos_titulo,\n");
        snippet.append("                   configSignatureID: record.tableDocumentos_configSignatureId,\n");
        snippet.append("                   emailPersonRequestingSignature: '" + emailFuncionario + "'},\n");
        snippet.append("                   function(){\n");
        snippet.append("                     funcsignDocument();\n");
        snippet.append("                   });\n");
        snippet.append("              } else {\n");
        // Confirmation without a reason dialog, so the reason and the public flag are sent as
        // empty strings.
        snippet.append("                updateRequisicao(numberRequisicao, operacaoRequisicao, '', '',\n");
        snippet.append("                                 isModoPortesPartilhadosAtivo,\n");
        snippet.append("                                 isMomentoGeracaoEmolumentosImediato);\n");
        snippet.append("              } \n");
        snippet.append("            }\n");
        snippet.append("          }\n");
        snippet.append("    });\n");
        snippet.append("  }\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        // Builds updateRequisicao, which records the chosen operation on the store record.
        jsDocumentContribution = new JavaScriptDocumentContribution("updateRequisicao");

        snippet = new StringBuffer();
        snippet.append("function updateRequisicao(numberRequisicao, operacaoRequisicao, motivoAlteracaoEstado,\n");
        snippet.append("                          publicoMotivo, isModoPortesPartilhadosAtivo,\n");
        snippet.append("                          isMomentoGeracaoEmolumentosImediato){\n");
        snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
        snippet.append("  var record = storeReq.getById(numberRequisicao);\n");
        snippet.append("\n");
        // Sets a page-level flag only when shared postage is on, fee generation is not immediate,
        // and the operation is validate or invalidate. Nothing here resets the flag.
        snippet.append("  if ((isModoPortesPartilhadosAtivo && !isMomentoGeracaoEmolumentosImediato) &&\n");
        snippet.append("      (operacaoRequisicao == '" + GestaoDocumentos.DO_VALIDAR + "' ||\n");
        snippet.append("       operacaoRequisicao == '" + GestaoDocumentos.DO_INVALIDAR + "'))\n" );
        snippet.append("    updateDocumentosGridAfterWrite = true;\n");
        snippet.append("\n");
        // beginEdit and endEdit group the three set calls into one edit of the record.
        snippet.append("  record.beginEdit();\n");
        snippet.append("  record.set('operacao', operacaoRequisicao);\n");
        snippet.append("  record.set('motivoAlteracaoEstado', motivoAlteracaoEstado);\n");
        snippet.append("  record.set('publicoMotivo', publicoMotivo);\n");
        snippet.append("  record.endEdit();\n");
        snippet.append("}\n");

        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        return contributions;
	}

	/**
	 * Returns null, so no backing field is given for ordering this computed column.
	 */
	public String getOrderByField() {
		return null;
	}

	/**
	 * Casts the row to RequisicaoDocumentos. The situation, number and requester name are read
	 * before the try, so a null anywhere in those chains throws out of getValue rather than
	 * yielding "-".
	 */
	public String getValue(Object record, String calcFieldID) {

		RequisicaoDocumentos requisicao = (RequisicaoDocumentos) record;

        Long codeSituacao = requisicao.getTableSituacaoRequisicao().getCodeSituacaoRequisicao();
        Long numReq = requisicao.getNumberRequisicao();
		String requerente = requisicao.getPedidoRequisicoes().getIndividuo().getNome();
        List<String> listaAccoesToShow = new ArrayList<String>();

		try {
            // Known only when the request has a student whose course carries an institution id.
            // Otherwise null is passed to the rule lookups in buildLink.
            Long codeInstituic = null;

            if (requisicao.getAlunos() != null && requisicao.getAlunos().getCursos().getTableInstituicId() != null)
                codeInstituic = requisicao.getAlunos().getCursos().getTableInstituicId();

			// Checked before and independently of the situation, so a take-possession link can
			// appear first, ahead of any situation-specific actions.
			if (documentosFlows.getDocumentosRules().canTomarPosseRequisicao(requisicao, documentosFuncionariosMap.get(requisicao.getTableDocumentos().getCodeDocumento().toString()), codeFuncionario))
                listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_TOMAR_POSSE, stageMessages.get("tomarPosse"), requerente, codeInstituic));

            // Situation codes above TOTAL_SITUACOES offer reactivation. The three excluded codes
            // skip this branch, which lets them reach the later branches that test for them.
            if ((codeSituacao > DocumentosRules.TOTAL_SITUACOES)
                    && (codeSituacao != DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO)
                    && (codeSituacao != DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO)
                    && (codeSituacao != DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO)) {

                if (documentosFlows.getDocumentosRules().canActivarRequisicao(requisicao)) {
                    // showMotivo is true when the target situation, here awaiting emission, is in
                    // the set that requires a justification.
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_ACTIVAR, stageMessages.get("activar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO), requerente, codeInstituic));
				}
            } else if (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO)) { //aguarda validação

				// Awaiting validation: validate and invalidate are offered independently, so
				// either, both or neither link can appear.
				if (documentosFlows.getDocumentosRules().canValidarRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_VALIDAR, stageMessages.get("validar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO), requerente, codeInstituic));
				}

				if (documentosFlows.getDocumentosRules().canInvalidarRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_INVALIDAR, stageMessages.get("invalidar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_INVALIDO), requerente, codeInstituic));
				}

                // Document generation and upload links follow the state-change links.
                listaAccoesToShow.addAll(listaAcoesDocumento(requisicao, numReq, requerente, codeInstituic));

            } else if (codeSituacao.equals(DocumentosConstants.SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO)) { //aguarda validação em lote do pedido

				// Awaiting batch validation of the whole order: invalidation is the only action
				// offered.
				if (documentosFlows.getDocumentosRules().canInvalidarRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_INVALIDAR, stageMessages.get("invalidar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_INVALIDO), requerente, codeInstituic));
				}

            } else if (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO)) { //aguarda emissão

				// Awaiting emission: concluding requires a justification if the concluded
				// situation is in the justification set.
				if (documentosFlows.getDocumentosRules().canConcluirRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_CONCLUIR, stageMessages.get("concluir"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_CONCLUIDO), requerente, codeInstituic));
				}

				if (documentosFlows.getDocumentosRules().canInvalidarRequisicao(requisicao)) {
					// Invalidation here also requires that the request belongs to the employee, a
					// check the other invalidation branches do not make.
					if (documentosFlows.getDocumentosRules().verificaRequisicaoPertenceFuncionario(requisicao.getNumberRequisicao())){
                        listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_INVALIDAR, stageMessages.get("invalidar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_INVALIDO), requerente, codeInstituic));
					}
				}

                listaAccoesToShow.addAll(listaAcoesDocumento(requisicao, numReq, requerente, codeInstituic));

            } else if (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_PAGAMENTO)) { // aguarda pagamento

                // Awaiting payment: invalidation is the only action offered.
                if (documentosFlows.getDocumentosRules().canInvalidarRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_INVALIDAR, stageMessages.get("invalidar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_INVALIDO), requerente, codeInstituic));
                }

			} else if (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO) ||
					   codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO) ||
					   codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO)) { //aguarda Certificação

				// The signer list for the request's document decides whether this employee may
				// sign it personally.
				if (documentosFlows.getDocumentosRules().canAssinarPessoalmenteRequisicaoDocumento(requisicao, documentosFuncionariosAssinarMap.get(requisicao.getTableDocumentos().getCodeDocumento().toString()))) {
                    // A single document is signed through efetuarOperacaoRequisicao. With several
                    // documents, the link opens the documents dialog instead.
                    if (!documentosFlows.getDocumentosRules().getRequisicaoTemMultiplosDocumentos(requisicao))
                        listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_ASSINAR, stageMessages.get("certificar"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_CONCLUIDO), requerente, codeInstituic));
                    else
                        listaAccoesToShow.add(TagLibUtils.getLink("javascript:obterDocumentosRequisicao('" + numReq + "')", null, stageMessages.get("certificar"), stageMessages.get("certificar"), null, null));
				}

                // Built without buildLink, so it carries no operation code or institution flags;
                // it only opens the signer picker.
                if (documentosFlows.getDocumentosRules().canPedirAssinarDocumento(requisicao)){
                    listaAccoesToShow.add(TagLibUtils.getLink("javascript:pedidoAssinaturaDocumento('" + numReq + "');", null, stageMessages.get("pedirAssinatura"), stageMessages.get("pedirAssinatura"), null, null));
                }

                // Reopening returns the request to awaiting emission, so the justification check
                // uses that situation.
                if (documentosFlows.getDocumentosRules().canReabrirRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_REABRIR, stageMessages.get("reabrir"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO), requerente, codeInstituic));
				}

            } else if (codeSituacao.equals(DocumentosConstants.SITUACAO_CONCLUIDO)) {

				// The link's caption and justification check come from the situation tied to the
				// request's delivery mode, not from a fixed message key.
				if (documentosFlows.getDocumentosRules().canConcluirModoEntregaRequisicao(requisicao)) {
					String descricaoSituacao = requisicao.getTableModoEntrega().getTableSituacaoRequisicao().getDescricao();
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_CONCLUIR_MODO_ENTREGA, descricaoSituacao, documentosFlows.getSituacoesObrigamJustificacao().contains(requisicao.getTableModoEntrega().getTableSituacaoRequisicao().getCodeSituacaoRequisicao()), requerente, codeInstituic));
				}

				if (documentosFlows.getDocumentosRules().canReabrirRequisicao(requisicao)) {
                    listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_REABRIR, stageMessages.get("reabrir"), documentosFlows.getSituacoesObrigamJustificacao().contains(DocumentosConstants.SITUACAO_AGUARDA_EMISSAO), requerente, codeInstituic));
				}
			}
		} catch (Exception e) {
            // Any exception stops further checks. Links already added stay and are still rendered.
            e.printStackTrace();
        }

		StringBuffer result = new StringBuffer();

        // Example: links A and B give "A | B". With no links the cell shows "-".
        if (listaAccoesToShow.size() > 0) {
            for (String accao: listaAccoesToShow) {
                if (result.length() > 0)
                    result.append(SEPARADOR_ACCOES);
                result.append(accao);
            }
        } else {
            result.append("-");
        }

		return result.toString();
	}

    /**
     * Returns the generate link and the single-document upload link, or an empty list when
     * documents cannot be uploaded for the request.
     */
    private List<String> listaAcoesDocumento(RequisicaoDocumentos requisicao, Long numReq, String requerente, Long codeInstituic) throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
        List<String> listaAccoesToShow = new ArrayList<String>();

        if (documentosFlows.getDocumentosRules().canCarregarDocumentosRequisicao(requisicao, false)) {
		    // The null check comes first because getTableDocumentos is also read by the upload
		    // link below.
		    if((requisicao.getTableDocumentos() != null) && (documentosFlows.getDocumentosRules().getDocumentoRequisicaoTemTemplates(requisicao))){
                String message = stageMessages.get("gerar");

				// Only the caption changes when documents already exist; the operation is
				// DO_REGERAR either way.
				if (documentosFlows.getDocumentosRules().getRequisicaoTemDocumentos(requisicao)) {
					message = stageMessages.get("regerar");
				}

                listaAccoesToShow.add(buildLink(numReq, GestaoDocumentos.DO_REGERAR, message, requerente, codeInstituic));
			}

            //Se o pedido tiver apenas 1 documento mostro, caso tenhsa vários tenho de abrir a janela com todos os documentos
            if (!documentosFlows.getDocumentosRules().getRequisicaoTemMultiplosDocumentos(requisicao))
                listaAccoesToShow.add(TagLibUtils.getLink("javascript:carregarDocumento('" + numReq + "', "+ (DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL.getId().equalsIgnoreCase(requisicao.getTableDocumentos().getReqCertificacao()) || DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId().equalsIgnoreCase(requisicao.getTableDocumentos().getReqCertificacao()) || DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId().equalsIgnoreCase(requisicao.getTableDocumentos().getReqCertificacao())) +");", null, stageMessages.get("carregardocumento"), stageMessages.get("carregardocumento"), null, null));
        }

        // May be empty; callers append it with addAll.
        return listaAccoesToShow;
    }
}
