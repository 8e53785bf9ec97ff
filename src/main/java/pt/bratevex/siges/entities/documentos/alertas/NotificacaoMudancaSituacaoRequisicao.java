/*
 * Sends e-mail notices when a document request changes situation. execute runs only if the
 * documentosnet application is registered and the alert names the request table. It then loads the
 * request, its situation and its linked employees inside a transaction on the request dataset's
 * session, and commits that transaction in a finally block. It fills a template map with
 * payment-reference fields from a raw Oracle query and, for completed requests that have
 * documents, a link whose hash comes from the lazily built shared encryptor. The rendered notice
 * is queued on the bulk mail pool for the requester and for the staff.
 */
package pt.bratevex.siges.entities.documentos.alertas;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.documents.DocumentResponseTemplateEngineImpl;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.siges.alertas.INetpaAlertaExecutor;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;
import pt.bratevex.siges.model.ISIGESDirectory;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.siges.Sigesalerts;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.modules.boxnet.mail.SigesMailActionLoggerUtil;
import pt.bratevex.siges.rgpd.ConsentsSIGES;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.impl.EncryptorBase64Impl;

public class NotificacaoMudancaSituacaoRequisicao implements INetpaAlertaExecutor {

	/**
	 * Characters of the seed handed to the encryptor; variableToReturn turns them into a String
	 * once, when the class loads.
	 */
	private static final char[] hideInPlainSight = new char[]{
		'c','h','a','n','g','e',
		'-','m','e'
	};
	
	private static final String variableToReturn = new String(hideInPlainSight);
	/**
	 * Looked up from the IoC registry when each instance is constructed; execute uses it to skip
	 * all work unless documentosnet is registered.
	 */
	private final IRegistrationManager registrationManager = (IRegistrationManager) DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);
	
	/**
	 * Shared by all instances; it stays null until getEncrypter first runs.
	 */
	private static IEncryptor encryptor = null;
	@Parameter protected String docHash;
	
	/**
	 * Injected context, passed on to DocumentosRules.getInstance by getDocumentosRules.
	 */
	@Context IDIFContext context;
	
	/**
	 * Cached per instance by getDocumentosRules.
	 */
	DocumentosRules documentosRules = null;

	/**
	 * Builds the Base64 encryptor and seeds it with getSeed on the first call; later calls return
	 * that same object, so every link hash is made with one seed.
	 */
	public static IEncryptor getEncrypter() {
		if (encryptor == null) {
			encryptor = new EncryptorBase64Impl();
			encryptor.setSeed(getSeed());
		}

		return encryptor;
	}
	/**
	 * Returns the String built from the char array, which is what setSeed receives in
	 * getEncrypter.
	 */
	protected static String getSeed() {
		return variableToReturn;
	}
	@Override
	public void execute(ISIGESDirectory siges, Sigesalerts sigesalerts) throws Exception {
		// If the application is not registered or the alert comes from another table, nothing runs
		// and no transaction is opened.
		if (registrationManager.isApplicationRegistered("documentosnet")) {
			if ("DOCUMENTOS.T_REQUISICAO_DOCUMENTOS".equals(sigesalerts.getTablename())) {
				// The finally block below commits even when querying or mail building throws; the
				// exception still propagates, but if the commit itself throws, that exception
				// replaces the first one.
				siges.getDocumentos().getRequisicaoDocumentosDataSet().getSession().beginTransaction();
				try {
					Query<RequisicaoDocumentos> query = siges.getDocumentos().getRequisicaoDocumentosDataSet().query();
					// The outer joins to the document type's employees can return several rows for
					// one request; distinct entities collapse them to a single request object
					// before singleValue.
					query.setDistinctEntities(true);
					query.addField(RequisicaoDocumentos.FK().tableSituacaoRequisicao().DESCRICAO());
					query.addField(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().EMAIL());
					query.addField(RequisicaoDocumentos.FK().funcionarios().individuo().EMAIL());
					// Left outer joins keep a request that has no assigned employee, or whose
					// document type has no employees, in the result.
					query.addJoin(RequisicaoDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
					query.addJoin(RequisicaoDocumentos.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
					query.addJoin(RequisicaoDocumentos.FK().tableDocumentos().tableDocumentosFuncionarioses().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
					// Quotes in the row id are doubled so the value stays inside the SQL literal
					query.addFilter(new Filter(FilterType.SQL, " this_.rowid = '" + String.valueOf(sigesalerts.getTablerowid()).replace("'", "''") + "'"));
					
					// Null when no request matches the rowid; nothing is sent, but the transaction
					// is still committed.
					RequisicaoDocumentos requisicao = query.singleValue();
					
					if (requisicao != null) {
						TableSituacaoRequisicao situacao = requisicao.getTableSituacaoRequisicao();
						
						// A situation with no email body produces no notice at all, because that
						// body is the template rendered below.
						if (situacao.getEmailCorpo() != null) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Stays empty if getBaseURL throws, so the link then starts at
							// "doc?..." with no host.
							String serverBaseURL = "";
							try {
								serverBaseURL = HttpUtils.getBaseURL();
							} catch(Exception e) {
								e.printStackTrace();
							}
							// ---------------------------------------------------------------------
							// Inicio das referencias MB
							// ---------------------------------------------------------------------
							StringBuffer sql = new StringBuffer();
							// Reads the MB reference of the request's account items: the (+) outer
							// joins keep items that have no reference, and decode turns nulls into
							// a single space. Rows are tied to the request by the request's
							// id_pedido and by id_origem equal to the request number.
							sql.append("select distinct\n");
							sql.append("       decode(referencia_mb, null, ' ',\n");
							sql.append("                             decode(entidade, null, ' ', entidade)) ENTIDADE,\n");
							sql.append("       decode(referencia_mb, null, ' ', referencia_mb) referencia_mb,\n");
							sql.append("       decode(valor, null, ' ', valor) VALOR_DESC\n");
							sql.append("from  (select icc.ds_item descricao,\n");
							sql.append("              to_char(icc.dt_vencimento, 'dd-mm-yyyy') data, vl_total,\n");
							sql.append("              tr.entidade entidade, tr.referencia_fmt referencia_mb,\n");
							sql.append("              manu_cxa.desc_moeda(icc.vl_total, icc.cd_moeda) valor\n");
							sql.append("       from   requisicao_documentos r, itemscc icc,\n");
							sql.append("              referencia_itemscc tri, referencias tr\n");
							sql.append("       where  icc.nr_conta       = tri.nr_conta(+)\n");
							sql.append("       and    icc.id_ifinanceira = tri.id_ifinanceira(+)\n");
							sql.append("       and    icc.item_conta     = tri.item_conta(+)\n");
							sql.append("       and    tri.nr_conta       = tr.nr_conta(+)\n");
							sql.append("       and    tri.id_ifinanceira = tr.id_ifinanceira(+)\n");
							sql.append("       and    tri.nr_referencia  = tr.nr_referencia(+)\n");
							sql.append("       and    r.id_pedido        = "+requisicao.getPedidoRequisicoes().getIdPedido()+"\n");
							sql.append("       and    icc.tipo_id_origem = 3\n");
							sql.append("       and    icc.id_origem      = "+requisicao.getNumberRequisicao()+")\n");
							// Runs on the session of the CXA items-props dataset, not on the
							// documents session that holds the open transaction.
							SQLDataSet result = new SQLDataSet(siges.getCXA().getItemspropsDataSet().getSession(), sql.toString(), SQLDialect.ORACLE);
							GenericBeanAttributes resultMb = result.query().singleValue();
							map.put("temRefMb", "false");
							
							// temRefMb is set to "false" just before this, so the template always
							// sees it; only a row with a reference switches it to "true" and adds
							// the three reference fields.
							if(resultMb != null && StringUtils.isNotEmpty(resultMb.getAttributeAsString("REFERENCIA_MB"))) {
								map.put("temRefMb", "true");
								map.put("ENTIDADE", resultMb.getAttributeAsString("ENTIDADE"));
								map.put("REFERENCIA_MB", resultMb.getAttributeAsString("REFERENCIA_MB"));
								map.put("VALOR_DESC_REFMB", resultMb.getAttributeAsString("VALOR_DESC"));
							}
							// ---------------------------------------------------------------------
							// Fim das referencias MB
							// ---------------------------------------------------------------------
							map.put("req", requisicao);
							// A link is built only for the completed situation when the rules
							// report documents. For request 42 the text "requisicao:42" is
							// encrypted, then URL-encoded as UTF-8 into docHash. In every other
							// case the link is an empty string, so the template variable still
							// exists.
							if (situacao.getCodeSituacaoRequisicao().equals(DocumentosConstants.SITUACAO_CONCLUIDO) && this.getDocumentosRules(siges).getRequisicaoTemDocumentos(requisicao))
								map.put("documentLink", serverBaseURL + "doc?stage=DocumentosNetDatasets&_event=documentRequested&docHash=" + URLEncoder.encode(getEncrypter().encrypt("requisicao:" + requisicao.getNumberRequisicao()), "UTF-8"));
							else
								map.put("documentLink", "");
							
							// Rendered once from the situation's email body and the map; the same
							// result string is sent to every recipient below.
							DocumentResponseTemplateEngineImpl response = new DocumentResponseTemplateEngineImpl("Aviso", situacao.getEmailCorpo(), map);

							// The requester is mailed only when the flag is "S" and the consents
							// helper returns a non-empty address.
							if ("S".equals(situacao.getNotificarAluno()) && situacao.getEmailCorpo() != null) {
								String email = ConsentsSIGES.getAllowedEmailForIndividuo(requisicao.getPedidoRequisicoes().getIndividuo());
								if (email != null && !"".equals(email)) {
									MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailAction(
											requisicao.getPedidoRequisicoes().getIndividuo().getIdIndividuo(), 
											"documentosnet",
											NotificacaoMudancaSituacaoRequisicao.class.getSimpleName(),
											"DOCUMENTOSnet - Requisição de documento - Aviso", 
											email, 
											response.getResultAsString(), 
											MailType.HTML);
									BulkMailPersistentPool.getPool().addAction(mail);
								}
							}
	
							// If an employee is assigned to the request, only that employee is
							// mailed. Otherwise each employee linked to the document type is
							// mailed under their own code, while the requester's individual id is
							// still passed first.
							if ("S".equals(situacao.getNotificarFuncionario()) && situacao.getEmailCorpo() != null) {
								if (requisicao.getFuncionarios() != null) {
									String email = ConsentsSIGES.getAllowedEmailForIndividuo(requisicao.getFuncionarios().getIndividuo());
									if (email != null && !"".equals(email)) {
										MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailActionFuncionario(
												requisicao.getPedidoRequisicoes().getIndividuo().getIdIndividuo(), 
												requisicao.getFuncionarios().getCodeFuncionario(), 
												"documentosnet",
												NotificacaoMudancaSituacaoRequisicao.class.getSimpleName(),
												"DOCUMENTOSnet - Requisição de documento - Aviso", 
												email, 
												response.getResultAsString(), 
												MailType.HTML);
										BulkMailPersistentPool.getPool().addAction(mail);
									}
								} else if (!requisicao.getTableDocumentos().getTableDocumentosFuncionarioses().isEmpty()) {
									for (TableDocumentosFuncionarios tableDocumentosFuncionario: requisicao.getTableDocumentos().getTableDocumentosFuncionarioses()) {
										String email = ConsentsSIGES.getAllowedEmailForIndividuo(tableDocumentosFuncionario.getFuncionarios().getIndividuo());
										if (email != null && !"".equals(email)) {
											MailAction mail = SigesMailActionLoggerUtil.buildNetpaMailActionFuncionario(
													requisicao.getPedidoRequisicoes().getIndividuo().getIdIndividuo(), 
													tableDocumentosFuncionario.getFuncionarios().getCodeFuncionario(), 
													"documentosnet",
													NotificacaoMudancaSituacaoRequisicao.class.getSimpleName(),
													"DOCUMENTOSnet - Requisição de documento - Aviso", 
													email, 
													response.getResultAsString(), 
													MailType.HTML);
											BulkMailPersistentPool.getPool().addAction(mail);
										}
									} 
								}
							}
						}
					}
				} finally {
					siges.getDocumentos().getRequisicaoDocumentosDataSet().getSession().getTransaction().commit();
				}
			}
		}
	}
	
	/**
	 * Created on first use with the injected context and an empty string, then cached. If
	 * getInstance throws, the field stays null and the next call tries again.
	 */
	public DocumentosRules getDocumentosRules(ISIGESDirectory siges) throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (documentosRules == null)
			documentosRules = DocumentosRules.getInstance(siges, context, "");
		return documentosRules;
	}

	@Override
	public Long getID() {
		// Fixed identifier returned for this executor.
		return 10000L;
	}

}
