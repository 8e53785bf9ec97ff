/*
 * Grid column for staff signature work on document requisitions. For a row whose situation is one
 * of the three awaiting-certification states, getValue offers a certify link and/or a refuse link,
 * as the rules allow; otherwise it shows "-". The links call browser functions emitted by
 * getContributions. obterDocumentosRequisicao opens a dialog with the documents of a
 * multi-document requisition. efetuarOperacaoRequisicao either asks for a reason or asks for
 * confirmation. After confirmation it either starts the PDF signing flow or calls
 * updateRequisicao, which writes the operation into the requisition's store record. The generated
 * script depends on page elements and Ext stores with the ids it names.
 */
package pt.bratevex.siges.entities.documentos.funcionario.assinaturas.calcfields;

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
import pt.bratevex.siges.entities.documentos.funcionario.assinaturas.AssinarDocumentos;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.GestaoDocumentos;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncAssinar;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoAssinarRequisicaoCalcField extends AbstractCalcField {

	/**
	 * Placed between action links in getValue, so two links become "A | B".
	 */
	private final String SEPARADOR_ACCOES = " | ";
	/**
	 * The employee code is written into the generated script without quotes, so it becomes a
	 * JavaScript literal; the email below is written inside quotes.
	 */
	String codeFuncionario;
	DocumentosFlow documentosFlows;
	HashMap<String, String> documentosFuncionariosAssinarMap = new HashMap<String, String>();
	HashMap<String, String> documentosFuncionariosMap = new HashMap<String, String>();
	String emailFuncionario;
	ISIGESInstance sigesInstance;

	/**
	 * Supplies link labels and the script message templates, whose ${operacao}, ${requisicao} and
	 * ${documento} placeholders the browser replaces.
	 */
	Map<String, String> stageMessages;

	public AccaoAssinarRequisicaoCalcField(Map<String, String> stageMessages,
										   DocumentosFlow documentosFlows,
										   String codeFuncionario,
										   String emailFuncionario,
										   ISIGESInstance sigesInstance) throws DataSetException {

		this.stageMessages = stageMessages;
		this.documentosFlows = documentosFlows;
		this.codeFuncionario = codeFuncionario;
		this.sigesInstance = sigesInstance;
		this.emailFuncionario = emailFuncionario;

		List<TableDocumentosFuncAssinar> listaDocumentosFuncionariosAssinar = TableDocumentosFuncAssinar.getDataSetInstance()
				.query()
				.addJoin(TableDocumentosFuncAssinar.FK().funcionarios(), JoinType.NORMAL)
				.addJoin(TableDocumentosFuncAssinar.FK().tableDocumentos(), JoinType.NORMAL)
				.asList();

		for (TableDocumentosFuncAssinar tbDocFunc : listaDocumentosFuncionariosAssinar) {
			if (documentosFuncionariosAssinarMap
					.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString()) == null) {
				documentosFuncionariosAssinarMap
						.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(), "");
			}
			documentosFuncionariosAssinarMap
					.put(tbDocFunc.getTableDocumentos().getCodeDocumento().toString(),
							documentosFuncionariosAssinarMap
									.get(tbDocFunc.getTableDocumentos().getCodeDocumento().toString())
									+ tbDocFunc.getFuncionarios().getCodeFuncionario() + ",");
		}
	}

	// método usado para construir o link para efetuar as operações possíveis
	// sobre a requisição
	private String buildLink(Long numberRequisicao, String operacao, String mensagem, String requerente, Long codeInstituic) {
		// Overload for operations that need no reason dialog: showMotivo is false.
		return buildLink(numberRequisicao, operacao, mensagem, false, requerente, codeInstituic);
	}

	private String buildLink(Long numberRequisicao, String operacao, String mensagem, boolean showMotivo, String requerente, Long codeInstituic) {
		// These stay null if a rule lookup throws; they are then written as the bare word null,
		// which JavaScript treats as false.
		Boolean isModoPortesPartilhadosAtivo = null;
		Boolean isMomentoGeracaoEmolumentosImediato = null;
		try {
			isModoPortesPartilhadosAtivo = documentosFlows.getDocumentosRules().
					isModoPortesPartilhadosAtivo(codeInstituic);
			isMomentoGeracaoEmolumentosImediato = documentosFlows.getDocumentosRules().
					isMomentoGeracaoEmolumentosImediato(codeInstituic);
		} catch (Exception e) { e.printStackTrace(); }

		// Example: requisition 123, showMotivo false, label "Certificar" and flags true and false
		// give javascript:efetuarOperacaoRequisicao('123', '<operacao>', false, 'Certificar',
		// true,false). The label is also used as the link text and title.
		return TagLibUtils.getLink(
				"javascript:efetuarOperacaoRequisicao('" + numberRequisicao + "', '" + operacao + "', " + showMotivo
						+ ", '" + mensagem + "', " + isModoPortesPartilhadosAtivo + ","
						+ isMomentoGeracaoEmolumentosImediato + ")",
				null, mensagem, mensagem, null, null);
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		// Keeps the superclass contributions and adds three named script functions that the links
		// from getValue call.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		JavaScriptDocumentContribution jsDocumentContribution;
		StringBuffer snippet;

		// script para os documentos de uma determinada requisição
		jsDocumentContribution = new JavaScriptDocumentContribution("obterDocumentosRequisicao");
		snippet = new StringBuffer();
		snippet.append("function obterDocumentosRequisicao(numberRequisicao){\n");
		snippet.append("  var descReq = '" + stageMessages.get("numberRequisicao") + " '+ numberRequisicao;\n");
		snippet.append("  var storeReq = extvar_requisicaoDocumentos_store;\n");
		snippet.append("  var record = storeReq.getById(numberRequisicao).data;\n");
		snippet.append("  var documento = record.tableDocumentos_titulo;\n");
		snippet.append("  var situacao = record.tableSituacaoRequisicao_descricao;\n");
		snippet.append("\n");
		snippet.append("  funcdocumentosRequisicaoDialog();\n");
		snippet.append("  Ext.get('requerenteDoc').dom.innerHTML = Ext.util.Format.htmlEncode(record.pedidoRequisicoes_individuo_nome);\n");
		snippet.append("  Ext.get('numeroRequisicaoDoc').dom.innerHTML = descReq +' | '+ Ext.util.Format.htmlEncode(situacao);\n");
		snippet.append("  Ext.get('descritivoRequisicaoDoc').dom.innerHTML = Ext.util.Format.htmlEncode(documento);\n");
		snippet.append("  Ext.get('numberRequisicao').dom.value = numberRequisicao;\n");
		snippet.append("\n");
		snippet.append("  var docStore = extvar_documentosRequisicaoGrid_store;\n");
		snippet.append("  docStore.getProxy().extraParams.numberRequisicao = numberRequisicao;");
		snippet.append("  docStore.load();");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);

		// Scope ids that the script compares with the row's certification type to decide whether
		// signing goes through the PDF signing flow.
		String assinaPersonal =
				DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.
						PERSONAL.getId();
		String assinaInstPers =
				DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.
						INSTITUTIONAL_PERSONAL.getId();

		// With showMotivo true, the function fills and opens the reason dialog. Otherwise it asks
		// a yes/no question; on yes, signing a document whose certification scope is personal or
		// institutional-personal calls refreshsignpdf and then funcsignDocument, and every other
		// case calls updateRequisicao with empty reason fields.
		jsDocumentContribution = new JavaScriptDocumentContribution("efetuarOperacaoRequisicao");
		snippet = new StringBuffer();
		snippet.append("function efetuarOperacaoRequisicao(numberRequisicao, operacaoRequisicao,\n");
		snippet.append("                                   showMotivo, descricaoOperacao,\n");
		snippet.append("                                   isModoPortesPartilhadosAtivo,\n");
		snippet.append("                                   isMomentoGeracaoEmolumentosImediato){\n");
		snippet.append("  var descReq = '" + stageMessages.get("numberRequisicao") + "';\n");
		snippet.append("  var descHelp = '" + stageMessages.get("motivoHelpText") + "';\n");
		snippet.append("  var rec = extvar_requisicaoDocumentos_store.getById(numberRequisicao).data;\n");
		snippet.append("  var documento = rec.tableDocumentos_titulo;\n");
		snippet.append("  if (showMotivo){\n");
		snippet.append("    Ext.get('requisicaoIDAlterarSituacao').dom.value = numberRequisicao;\n");
		snippet.append("    Ext.get('operacaoAlterarSituacao').dom.value = operacaoRequisicao;\n");
		snippet.append("    Ext.get('motivoAlteracaoEstado').dom.value = descHelp;\n");
		snippet.append("    Ext.get('numeroRequisicao').dom.innerHTML = descReq +' '+ numberRequisicao;\n");
		snippet.append("    Ext.get('descritivoRequisicao').dom.innerHTML = Ext.util.Format.htmlEncode(documento);\n");
		snippet.append("    Ext.get('requerente').dom.innerHTML = Ext.util.Format.htmlEncode(rec.pedidoRequisicoes_individuo_nome);\n");
		snippet.append("    funcalterarSituacaoMotivoDialog();\n");
		// A string pattern in JavaScript's replace substitutes only its first occurrence, so each
		// placeholder should appear once in the template.
		snippet.append("    extvar_funcalterarSituacaoMotivoDialog.setTitle( '" + stageMessages.get("motivoTitle")
				+ "'.replace('${operacao}',descricaoOperacao));\n");
		snippet.append("  } else {\n");
		snippet.append("    Ext.Msg.show({\n");
		snippet.append("      title: '" + stageMessages.get("tituloConfirmacaoAlteracao") + "',\n");
		snippet.append("      width: 500,\n");
		snippet.append("      height: 200,\n");
		snippet.append("      icon: Ext.Msg.QUESTION,\n");
		snippet.append("      buttons: Ext.MessageBox.YESNO,\n");
		snippet.append("      msg: '" + stageMessages.get("mensagemConfirmacaoAlteracao")
				+ "'.replace('${operacao}',descricaoOperacao).replace('${requisicao}',numberRequisicao).replace('${documento}',Ext.util.Format.htmlEncode(documento)),\n");
		snippet.append("      fn: function(resp){\n");
		snippet.append("            if (resp==\"yes\"){\n");
		snippet.append("              if (operacaoRequisicao == '" + GestaoDocumentos.DO_ASSINAR + "' &&\n");
		snippet.append("                 (rec.tableDocumentos_reqCertificacao == '" + assinaPersonal + "' ||\n");
		snippet.append("                  rec.tableDocumentos_reqCertificacao == '" + assinaInstPers + "')){\n");
		snippet.append("                refreshsignpdf(\n");
		// The signing request draws the document id, page and position settings, title and
		// signature configuration from the grid row, and names the requisition number as the
		// external business id.
		snippet.append("                  {docId: rec.idDocumentoDigital,\n");
		snippet.append("                   listOfConfiguredPersonalTypes: rec.tableDocumentos_tipoCertificacaoPessoal,\n");
		snippet.append("                   externalSignatureSignatureBusinessId: numberRequisicao,\n");
		snippet.append("                   externalSignatureBusinessImplementation:'REQ_DOCUMENTOS',\n");
		snippet.append("                   codePersonRequestingSignature:" + codeFuncionario + ",\n");
		snippet.append("                   signaturePageGlobal: rec.tableDocumentos_signaturePage,\n");
		snippet.append("                   signaturePositionHorizontalGlobal: rec.tableDocumentos_signaturePositionHorizontal,\n");
		snippet.append("                   signaturePositionVerticalGlobal: rec.tableDocumentos_signaturePositionVertical,\n");
		snippet.append("                   externalSignatureName: rec.tableDocumentos_titulo,\n");
		snippet.append("                   configSignatureID: rec.tableDocumentos_configSignatureId,\n");
		snippet.append("                   emailPersonRequestingSignature:'" + emailFuncionario + "'},\n");
		snippet.append("                   function(){\n");
		snippet.append("                     funcsignDocument();\n");
		snippet.append("                   });\n");
		snippet.append("              } else {\n");
		snippet.append("                updateRequisicao(numberRequisicao, operacaoRequisicao, '', '',\n");
		snippet.append("                          isModoPortesPartilhadosAtivo,\n");
		snippet.append("                          isMomentoGeracaoEmolumentosImediato);\n");
		snippet.append("              } \n");
		snippet.append("            }\n");
		snippet.append("      }\n");
		snippet.append("    });\n");
		snippet.append("  }\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Writes the chosen operation and reason fields into the store record between beginEdit
		// and endEdit, so the three sets form a single edit.
		jsDocumentContribution = new JavaScriptDocumentContribution("updateRequisicao");
		snippet = new StringBuffer();
		snippet.append("function updateRequisicao(numberRequisicao, operacaoRequisicao,\n");
		snippet.append("                          motivoAlteracaoEstado, publicoMotivo,\n");
		snippet.append("                          isModoPortesPartilhadosAtivo,\n");
		snippet.append("                          isMomentoGeracaoEmolumentosImediato ){\n");
		snippet.append("  var record = extvar_requisicaoDocumentos_store.getById(numberRequisicao);\n");
		// The flag is set only when shared postage mode is on, emolument generation is not
		// immediate, and the operation is validate or invalidate. For example, true, false and
		// validate set it; null flags from a failed rule lookup never do.
		snippet.append("  if ((isModoPortesPartilhadosAtivo && !isMomentoGeracaoEmolumentosImediato) &&\n");
		snippet.append("      (operacaoRequisicao == '" + GestaoDocumentos.DO_VALIDAR + "' ||\n");
		snippet.append("       operacaoRequisicao == '" + GestaoDocumentos.DO_INVALIDAR + "'))\n");
		snippet.append("    updateDocumentosGridAfterWrite = true;\n");
		snippet.append("\n");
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

	@Override
	public String getOrderByField() {
		// A computed column has no backing field to order by.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos) record;
		// These reads sit outside the try block, so a row without a situation, order or person
		// throws out of getValue.
		Long codeSituacao = requisicao.getTableSituacaoRequisicao().getCodeSituacaoRequisicao();
		Long numReq = requisicao.getNumberRequisicao();
		String requerente = requisicao.getPedidoRequisicoes().getIndividuo().getNome();

		List<String> listaAccoesToShow = new ArrayList<String>();

		try {

			// The institution is taken from the student's course when both exist; otherwise the
			// rules are queried with null.
			Long codeInstituic = null;
			if (requisicao.getAlunos() != null && requisicao.getAlunos().getCursos().getTableInstituicId() != null)
				codeInstituic = requisicao.getAlunos().getCursos().getTableInstituicId();

			// Only these three situations produce actions; every other row shows "-".
			if (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO)
					|| (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO))
					|| (codeSituacao.equals(DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO))) {
				if (documentosFlows.getDocumentosRules().canAssinarPedidoRequisicaoDocumento(requisicao)) {

					// A single-document requisition is certified directly; one with several
					// documents gets a link that opens its document dialog instead.
					if (!documentosFlows.getDocumentosRules().getRequisicaoTemMultiplosDocumentos(requisicao)) {
						listaAccoesToShow.add(buildLink(
								numReq,
								GestaoDocumentos.DO_ASSINAR,
								stageMessages.get("certificar"),
								documentosFlows.getSituacoesObrigamJustificacao().
										contains(DocumentosConstants.SITUACAO_CONCLUIDO),
								requerente, codeInstituic));
					} else{
						listaAccoesToShow.add(TagLibUtils.getLink(
								"javascript:obterDocumentosRequisicao('" + numReq + "')", null,
								stageMessages.get("certificar"),
								stageMessages.get("certificar"), null, null));
					}
				}

				if (documentosFlows.getDocumentosRules().canRecusarPedidoAssinaturaDocumento(requisicao)){
					// Refusal always opens the reason dialog.
					listaAccoesToShow.add(buildLink(numReq, AssinarDocumentos.DO_RECUSAR, stageMessages.get("recusar"), true, requerente, codeInstituic));
				}
			}

		} catch (Exception e) {
			// Links already collected before the failure are still rendered.
			e.printStackTrace();
		}

		StringBuffer result = new StringBuffer();

		// Links are joined with the separator; an empty list yields a single "-".
		if (listaAccoesToShow.size() > 0) {

			for (String accao : listaAccoesToShow) {
				if (result.length() > 0)
					result.append(SEPARADOR_ACCOES);

				result.append(accao);
			}
		}
		// Caso não exista ações disponiveis a resposta por coluna será traço
		else {
			result.append("-");
		}

		return result.toString();
	}

}
