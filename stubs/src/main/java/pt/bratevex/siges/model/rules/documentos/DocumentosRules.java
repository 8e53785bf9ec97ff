/*
 * Stand-in for outside code (the SIGES documents business rules, not available): a working
 * replacement with only the members the module calls, doing the real work on the database.
 */
package pt.bratevex.siges.model.rules.documentos;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;
import pt.bratevex.siges.model.ISIGESDirectory;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;

/**
 * The rules of document requests and petitions, for a student-records instance and the context of
 * a request (which may be null, as in the alerts).
 */
public class DocumentosRules {

	/** Situation codes up to this one are the module's own; higher ones are custom. */
	public static final Long TOTAL_SITUACOES = 10L;

	private static final SecureRandom RANDOM = new SecureRandom();

	protected final ISIGESDirectory siges;

	protected final IDIFContext context;

	protected DocumentosRules(ISIGESDirectory siges, IDIFContext context) {
		this.siges = siges;
		this.context = context;
	}

	public static DocumentosRules getInstance(ISIGESDirectory siges, IDIFContext context, String contextParameter)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		if (siges == null)
			throw new MissingContextException("DocumentosRules needs a student-records instance");
		return new DocumentosRules(siges, context);
	}

	/** The database connection of the thread's session, with its pending changes written. */
	@SuppressWarnings("deprecation")
	protected Connection connection() {
		Session session = HibernateUtil.getSession();
		session.flush();
		return session.connection();
	}

	/**
	 * Gives anonymous access to a request: stores a new token and pin valid until the date, and
	 * mails the link and the pin to the address.
	 */
	public RuleResult<Boolean> enviarNotificacaoAnonimo(Long numberRequisicao, String subject, String email, String duration, Date expiresAt)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		try {
			RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
			if (requisicao == null || email == null || email.trim().length() == 0 || expiresAt == null)
				return new RuleResult<Boolean>(false, false).setException(new IllegalArgumentException("Requisição ou destinatário em falta"));
			String token = UUID.randomUUID().toString().replace("-", "");
			String pin = String.format("%06d", RANDOM.nextInt(1000000));
			try (PreparedStatement insert = connection()
					.prepareStatement("insert into consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) values (?, ?, ?, ?)")) {
				insert.setString(1, token);
				insert.setString(2, pin);
				insert.setLong(3, numberRequisicao);
				insert.setTimestamp(4, new Timestamp(expiresAt.getTime()));
				insert.executeUpdate();
			}
			String body = getMensagemEmailNotificacaoAnonimo(numberRequisicao).getResult() + "<p><a href=\"" + HttpUtils.getBaseURL()
					+ "page?stage=ConsultarDocumento&vp=" + token + "\">" + HttpUtils.getBaseURL() + "page?stage=ConsultarDocumento&vp=" + token
					+ "</a></p><p>PIN: " + pin + "</p><p>" + duration + " (" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(expiresAt) + ")</p>";
			BulkMailPersistentPool.getPool().addAction(new MailAction(email.trim(), subject, body, MailType.HTML));
			return new RuleResult<Boolean>(true, true);
		} catch (Exception e) {
			return new RuleResult<Boolean>(false, false).setException(e);
		}
	}

	/** The text of the anonymous-access mail: the request, its document and who asked for it. */
	public RuleResult<String> getMensagemEmailNotificacaoAnonimo(Long numberRequisicao)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException, DataSetException {
		RequisicaoDocumentos requisicao = getRequisicao(numberRequisicao);
		if (requisicao == null)
			return new RuleResult<String>(false, null).setException(new IllegalArgumentException("Requisição " + numberRequisicao + " inexistente"));
		String requerente = requisicao.getPedidoRequisicoes() == null || requisicao.getPedidoRequisicoes().getIndividuo() == null ? ""
				: requisicao.getPedidoRequisicoes().getIndividuo().getNome();
		return new RuleResult<String>(true, "<p>Acesso ao documento " + requisicao.getTableDocumentos().getTitulo() + " da requisição n.º "
				+ numberRequisicao + ", pedido por " + requerente + ".</p>");
	}

	/** The request with that number, or null. */
	public RequisicaoDocumentos getRequisicao(Long numberRequisicao)
			throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		return numberRequisicao == null ? null : siges.getDocumentos().getRequisicaoDocumentosDataSet().get(numberRequisicao);
	}

	/** Whether the request has a document: its own or one of its document rows. */
	public boolean getRequisicaoTemDocumentos(RequisicaoDocumentos requisicao)
			throws MissingContextException, TooManyContextParamsException, RuleGroupException, DataSetException {
		return requisicao.getIdDocumentoDigital() != null || RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), requisicao.getNumberRequisicao().toString())
				.isNotNull("idDocDigital").count() > 0;
	}

	/**
	 * Whether a pin and token give access now: the result holds the request's number
	 * ("codeRequisicao") and the expiry date ("dataExpiracao").
	 */
	public RuleResult<Map<String, String>> isConsultarDocumentoTokenValid(String pin, String token)
			throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		if (pin == null || token == null)
			return new RuleResult<Map<String, String>>(false);
		try (PreparedStatement query = connection()
				.prepareStatement("select nr_requisicao, dt_expiracao from consulta_documento_token where token = ? and pin = ? and dt_expiracao >= ?")) {
			query.setString(1, token.trim());
			query.setString(2, pin.trim());
			query.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			try (ResultSet row = query.executeQuery()) {
				if (!row.next())
					return new RuleResult<Map<String, String>>(false);
				Map<String, String> result = new HashMap<String, String>();
				result.put("codeRequisicao", String.valueOf(row.getLong(1)));
				result.put("dataExpiracao", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(row.getTimestamp(2)));
				return new RuleResult<Map<String, String>>(true, result);
			}
		} catch (SQLException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}
}
