/*
 * Turns an alert on a DOCUMENTOS.T_REQUERIMENTO row into notification e-mails. execute loads the
 * request named by the alert's row id together with its situation and the applicant and staff
 * e-mails. It renders the situation's e-mail body as a template with the record bound as req, and
 * queues HTML mails in BulkMailPersistentPool for the applicant, the staff, or both, as the
 * situation's flags ask. Staff recipients are the staff member assigned to the request, or, if
 * none is assigned, each staff member configured for the request type. Work happens only when
 * documentosnet is registered, inside a transaction on the request dataset that is committed in
 * finally, also after an error.
 */
package pt.bratevex.siges.entities.documentos.alertas;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.documents.DocumentResponseTemplateEngineImpl;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.siges.alertas.INetpaAlertaExecutor;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;
import pt.bratevex.siges.model.ISIGESDirectory;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.siges.Sigesalerts;
import pt.bratevex.siges.modules.boxnet.mail.SigesMailActionLoggerUtil;
import pt.bratevex.siges.rgpd.ConsentsSIGES;

public class NotificacaoMudancaSituacaoRequerimento implements INetpaAlertaExecutor {

	/**
	 * Resolved from the IoC registry when the executor is built.
	 */
	private final IRegistrationManager registrationManager = (IRegistrationManager) DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);

	

	@Override
	public void execute(ISIGESDirectory siges, Sigesalerts sigesalerts) throws Exception {

		// Alerts for other tables, or for an unregistered application, return without any work.
		if (registrationManager.isApplicationRegistered("documentosnet") && "DOCUMENTOS.T_REQUERIMENTO".equals(sigesalerts.getTablename())) {
			
			siges.getDocumentos().getRequerimentoDataSet().getSession().beginTransaction();

			try {

				Query<Requerimento> query = siges.getDocumentos().getRequerimentoDataSet().query();
				
				// The outer joins can match several staff rows per request; distinct entities
				// keeps them from yielding duplicate Requerimento rows to singleValue.
				query.setDistinctEntities(true);
				
				query.addField(Requerimento.FK().tableRequerimentoSit().DESCSITUACAO());
				query.addField(Requerimento.FK().individuo().EMAIL());
				query.addField(Requerimento.FK().funcionarios().individuo().EMAIL());
				
				query.addJoin(Requerimento.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
				query.addJoin(Requerimento.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
				query.addJoin(Requerimento.FK().tableRequerimento().tableRequerimentoFuncs().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);

				// The alert identifies its row by rowid, matched through a raw SQL filter on the
				// root alias this_.
				query.addFilter(new Filter(FilterType.SQL, " this_.rowid = '" + sigesalerts.getTablerowid() + "'"));

				Requerimento requerimento = query.singleValue();
				
				// No matching request means no mail; the transaction is still committed in
				// finally.
				if(requerimento != null) {
					
					TableRequerimentoSit situacao = requerimento.getTableRequerimentoSit();
					
					// Without a situation body nothing is sent. The template is rendered once and
					// the same text goes to every recipient.
					if (situacao.getCorpoEmail() != null) {

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("req", requerimento);

						DocumentResponseTemplateEngineImpl response = new DocumentResponseTemplateEngineImpl("Aviso",
								situacao.getCorpoEmail(), map);

						// Applicant mail needs the situation flag S and an e-mail allowed by
						// ConsentsSIGES; a null or empty address skips it.
						if ("S".equals(situacao.getNotificarAluno()) && situacao.getCorpoEmail() != null ) {

							String email = ConsentsSIGES.getAllowedEmailForIndividuo(requerimento.getIndividuo());

							if (email != null && !"".equals(email)) {

								// Each mail records the recipient's individual id, the
								// application, this class name and a fixed subject.
								MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailAction(requerimento.getIndividuo().getIdIndividuo(),"documentosnet", NotificacaoMudancaSituacaoRequerimento.class.getSimpleName(), "DOCUMENTOSnet - Registo de requerimento - Aviso", email, response.getResultAsString(),
										MailType.HTML);

								BulkMailPersistentPool.getPool().addAction(mail);
							}
						}
						
						if ("S".equals(situacao.getNotificarFuncionario()) && situacao.getCorpoEmail() != null) {
							
							// An assigned staff member takes precedence; the type's staff list is
							// used only when nobody is assigned.
							if(requerimento.getFuncionarios() != null) {
								
								String email = ConsentsSIGES.getAllowedEmailForIndividuo(requerimento.getFuncionarios().getIndividuo());
		
								if (email != null && !"".equals(email)) {
		
									MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailAction(requerimento.getFuncionarios().getIndividuo().getIdIndividuo(), "documentosnet", NotificacaoMudancaSituacaoRequerimento.class.getSimpleName(), "DOCUMENTOSnet - Registo de requerimento - Aviso", email, response.getResultAsString(),
											MailType.HTML);
		
									BulkMailPersistentPool.getPool().addAction(mail);
								}
								
							} else {
								
								// Each staff member configured for the request type gets a
								// separate mail; those without an allowed e-mail are skipped.
								if(!requerimento.getTableRequerimento().getTableRequerimentoFuncs().isEmpty()) {
									for(TableRequerimentoFunc tableRequerimentoFuncionario :  requerimento.getTableRequerimento().getTableRequerimentoFuncs()) {
										
										String email = ConsentsSIGES.getAllowedEmailForIndividuo(tableRequerimentoFuncionario.getFuncionarios().getIndividuo());
			
										if (email != null && !"".equals(email)) {
			
											MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailAction(tableRequerimentoFuncionario.getFuncionarios().getIndividuo().getIdIndividuo(), "documentosnet", NotificacaoMudancaSituacaoRequerimento.class.getSimpleName(), "DOCUMENTOSnet - Registo de requerimento - Aviso", email, response.getResultAsString(),
													MailType.HTML);
			
											BulkMailPersistentPool.getPool().addAction(mail);
										}
									}
								}
							}
						}
					}
	
				}

			} finally {
				siges.getDocumentos().getRequerimentoDataSet().getSession().getTransaction().commit();
			}
		}
	}

	@Override
	public Long getID() {
		// Constant identifier returned for this executor.
		return 10005l;
	}
}
