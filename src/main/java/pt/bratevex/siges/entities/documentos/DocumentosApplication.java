/*
 * At application start-up, this moves two permission groups under a new parent and aligns the
 * e-mail body of one request situation with the licensed tier. It then runs a one-time
 * institutional signing pass over certification documents. init runs at the Init stage, does the
 * group and e-mail steps, and then hands the SIGES instance to migracaoAssinaturaInstitucional.
 * That pass is gated by a flag in DocumentosConfiguration. The flag is written as done unless some
 * document in the loop raised an exception, so a failed pass runs again at the next start-up.
 */
package pt.bratevex.siges.entities.documentos;

import java.io.ByteArrayOutputStream;
import java.util.List;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.security.Group;
import pt.bratevex.dif.dem.annotations.security.Groups;
import pt.bratevex.dif.dem.annotations.siges.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.ioc.ILicenseValidator;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.pdf.CertificateManager;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.config.IConfigurations;

/**
 * Declares the application's permission groups. supervisao_documentos and certificacao_documentos
 * hang under execucao_pedidos_documentos, and init enforces the same parent on groups stored
 * earlier with another one.
 */
@Groups(	{
	@Group(groupName = "execucao_pedidos_documentos", fullName = "Execução Pedidos de documentos"),
	@Group(groupName = "supervisao_documentos", fullName = "Supervisão de documentos", groupParent = "execucao_pedidos_documentos"),
	@Group(groupName = "certificacao_documentos", fullName = "Certificação de documentos", groupParent = "execucao_pedidos_documentos"),
	@Group(groupName = "configuracao_requerimentos", fullName = "Configuração de requerimentos"),
	@Group(groupName = "gestao_requerimentos", fullName = "Gestão de registos de requerimentos"),
	@Group(groupName = "reverter_estado_requerimentos", fullName =  "Gestão de registos de requerimentos")
})
@ApplicationDefinition(id = "documentosnet", name = "DOCUMENTOSnet",
	provider = "bratevex"
)
@Registrable
public class DocumentosApplication {

	public static final String NAME = "DOCUMENTOSnet";
	
	// Key of the request-situation row whose e-mail body init may rewrite; the migration query
	// filters on DocumentosConstants.SITUACAO_CONCLUIDO instead.
	private static String SITUACAO_CONCLUIDO = "6";
	
	// Resolved from the IoC registry when the instance is built; init uses it to read and update
	// the two sub-groups.
	private final IIdentityManager identityManager = DIFIoCRegistry.getRegistry().getImplementation(
			IIdentityManager.class);
	
	// Validator registered under documentosnet. Its premium and standard checks pick the e-mail
	// body in init and decide whether the signing migration signs anything.
	ILicenseValidator licenseValidator = (ILicenseValidator) DIFIoCRegistry.getRegistry().getImplementation(
			ILicenseValidator.class, "documentosnet");
	
	@Init
	public void init() throws Exception {
		
		// A group whose stored parent is still gestao_documentos is moved under
		// execucao_pedidos_documentos. A missing group, or one with any other parent, is left
		// alone, so once moved, later start-ups issue no update.
		IDIFGroup group = identityManager.getGroup("supervisao_documentos");

		if (group != null && "gestao_documentos".equals(group.getParentGroupID())) {
			group.setParentGroupID("execucao_pedidos_documentos");
			identityManager.updateGroup(group);
		}
		
		group = identityManager.getGroup("certificacao_documentos");

		if (group != null && "gestao_documentos".equals(group.getParentGroupID())) {
			group.setParentGroupID("execucao_pedidos_documentos");
			identityManager.updateGroup(group);
		}
		
		IMessageManager messageManager = (IMessageManager)DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);
		IDEMManager demManager = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
		IApplication aplication = demManager.getApplication("documentosnet");
		
		MessageList messagesList = messageManager.getMessageList(aplication);
		String messagePREMIUM =  messagesList.getMessages(DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage()).get("EMAIL_CORPO_PREMIUM");
		String messageStandart =  messagesList.getMessages(DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage()).get("EMAIL_CORPO_STANDART");
		
		ISIGESInstanceInitializer sigesInitializer = (ISIGESInstanceInitializer) DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class);
		ISIGESInstance sigesInstance = sigesInitializer.getSIGESInstance(null);
		
		// Both stock bodies, premium and standard, were read above in the default language and are
		// compared against this row's current body.
		TableSituacaoRequisicao situacaoRequisicao = sigesInstance.getDocumentos().getTableSituacaoRequisicaoDataSet().get(SITUACAO_CONCLUIDO);
		
				
		// The body is replaced only when it still equals one of the two stock texts, so a body
		// edited by hand is kept. Premium is tested first, so a license reporting both tiers gets
		// the premium text. Example: the stored body equals the standard text and the license is
		// premium, so the body becomes the premium text and the row is updated.
		if(licenseValidator.isRegisteredPremium() && situacaoRequisicao.getEmailCorpo() != null && 
				(situacaoRequisicao.getEmailCorpo().equals(messagePREMIUM) || situacaoRequisicao.getEmailCorpo().equals(messageStandart))){
			situacaoRequisicao.setEmailCorpo( messagePREMIUM );
			sigesInstance.getDocumentos().getTableSituacaoRequisicaoDataSet().update(situacaoRequisicao);
		}else if(licenseValidator.isRegisteredStandart() && situacaoRequisicao.getEmailCorpo() != null && 
				(situacaoRequisicao.getEmailCorpo().equals(messagePREMIUM) || situacaoRequisicao.getEmailCorpo().equals(messageStandart))){
			situacaoRequisicao.setEmailCorpo( messageStandart );
			sigesInstance.getDocumentos().getTableSituacaoRequisicaoDataSet().update(situacaoRequisicao);
		}
		
		// Last step of init; an exception thrown by the migration propagates out of init.
		this.migracaoAssinaturaInstitucional(sigesInstance);
	}
	
	/**
	 * Permite assinar no arranque do SIGES os documentos das certificações que não se encontravam
	 * assinados institucionalmente
	 * 
	 * @throws Exception
	 */
	private void migracaoAssinaturaInstitucional(ISIGESInstance sigesInstance) throws Exception {
		
		// The whole pass runs only while the flag is false; the flag is written true at the end of
		// this block.
		if(DocumentosConfiguration.getInstance().getMigracaoAssinaturaInstitucional() == false) {
			
			// Cleared by any per-document exception; it decides between throwing below and
			// persisting the flag.
			boolean allIsWell = true;
			IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature("DocumentosNet-Accreditation");
			
			// Signing needs a premium license and the DocumentosNet-Accreditation signature ready
			// for use. Otherwise the loop is skipped, allIsWell stays true and the flag is still
			// written true.
			if(licenseValidator.isRegisteredPremium() && digitalSignature.getReadyToUse()) {
				
				// #1: Obtem todos os doc que não possuam DigitalSignature
				// #2: Assina documentos
				IDocumentRepositoryManager repositoryManager = DIFIoCRegistry.getRegistry()
						.getImplementation(IDocumentRepositoryManager.class);

				DIFLogger.getLogger().info("Assinatura institucional de documentos em curso");
				
				// Selects requests that have a digital document, whose document type has
				// REQCERTIFICACAO "I", and whose situation differs from the completed code.
				Query<RequisicaoDocumentos> query = sigesInstance.getDocumentos().getRequisicaoDocumentosDataSet().query();
				query.isNotNull("idDocumentoDigital");
				query.equals(RequisicaoDocumentos.FK().tableDocumentos().REQCERTIFICACAO(), "I");
				query.notEquals(RequisicaoDocumentos.FK().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(), DocumentosConstants.SITUACAO_CONCLUIDO.toString() );
				@SuppressWarnings("unchecked")
				List<RequisicaoDocumentos> list = query.asList();
				
				for(RequisicaoDocumentos requisicao : list) {
					try {
						DocumentRepositoryEntry docEntry = repositoryManager.getDocument(requisicao.getIdDocumentoDigital());
						
						// A request whose repository entry is not found is skipped without
						// counting as a failure.
						if (docEntry != null) {
							// -- Validação se documento esta assinado
							// #1: Verifica se existem Signature pelo DigitalSignatureManager.getInstance()
							// #2: Verifica se existem Signature Digital
							boolean isSigned = false;
							
							// First looks for the named marker signature, then for any valid
							// signature. If the check throws, it is only printed and the document
							// counts as unsigned, so it gets signed.
							try {
								isSigned = CertificateManager.getInstance().hasSignature(docEntry.getBytes(), "SignatureAddedByBratevex");
								if (!isSigned) {
									isSigned = CertificateManager.getInstance().validateSignature(docEntry.getBytes());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(!isSigned) {
								// ------------------------------------------------------------------------------------------
								// ------------------------------------- ASSINAR DOCUMENTO ----------------------------------
								// ------------------------------------------------------------------------------------------
								sigesInstance.getSession().beginTransaction();
								DIFRepositoryFactory.openTransaction();
	
								// The signed file name comes from the request's order id, e.g.
								// order 42 gives PedidoDocumentoID_42.pdf.
								ByteArrayOutputStream arrayOutputStream = digitalSignature.signPDF(docEntry.getBytes(), "PedidoDocumentoID_" + requisicao.getPedidoRequisicoes().getIdPedido() + ".pdf", false, false );
								docEntry.setBytes(arrayOutputStream.toByteArray());
								// The id is cleared before addDocument, and the id it returns
								// replaces the request's idDocumentoDigital.
								docEntry.setId(null);
								
								docEntry = repositoryManager.addDocument( docEntry, Entity.APPLICATION, "documentosnet");
								requisicao.setIdDocumentoDigital(docEntry.getId());
								sigesInstance.getDocumentos().getRequisicaoDocumentosDataSet().update(requisicao);
								
								DIFRepositoryFactory.getSession().getTransaction().commit();
								sigesInstance.getSession().getTransaction().commit();
							}
						}
					} catch (Exception e) {
						// A failure is logged with the request number, marks the run as failed and
						// rolls back both transactions. The loop then continues with the next
						// request.
						DIFLogger.getLogger().error("Erro na assinatura do documento da requisição " + requisicao.getNumberRequisicao() + " - " + e.getMessage());
						e.printStackTrace();
						allIsWell = false;
						DIFRepositoryFactory.getSession().getTransaction().rollback();
						sigesInstance.getSession().getTransaction().rollback();
					}
				}
			}
			
			// Throwing here skips writing the flag, so the entire pass is attempted again at the
			// next start-up.
			if (allIsWell == false) {
				throw new Exception("Assinatura instituciconal de documentos terminada com erros.");
			}
			
			// Persists the updated configuration so later start-ups skip the pass.
			IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
			DocumentosConfiguration documentosConf = DocumentosConfiguration.getInstance();
			documentosConf.setMigracaoAssinaturaInstitucional(true);
			config.writeConfiguration(documentosConf);
			
			DIFLogger.getLogger().info("Assinatura instituciconal de documentos em curso terminada.");
		}
	}	
}
