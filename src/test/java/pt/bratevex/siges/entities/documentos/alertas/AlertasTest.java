package pt.bratevex.siges.entities.documentos.alertas;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.mail.BulkMailPersistentPool;

/**
 * The alert executors, dispatched by their ids over the alert rows, stop at the registration
 * check: nothing is mailed.
 */
@HostTest.Data("data/alertas.sql")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlertasTest extends HostTest {

	/** Dispatches the pending alerts: there must be one, of the table, handed to both executors. */
	private static void dispatchOne(String table) throws Exception {
		int mails = BulkMailPersistentPool.getPool().getOutbox().size();
		Object[] alerts = (Object[]) JSON.parse(new String(host.client().get("alerts").body(), "UTF-8"));
		assertEquals(1, alerts.length);
		Map<String, Object> alert = map(alerts[0]);
		assertEquals(table, alert.get("table"));
		assertEquals("dispatched", alert.get("NotificacaoMudancaSituacaoRequisicao"));
		assertEquals("dispatched", alert.get("NotificacaoMudancaSituacaoRequerimento"));
		assertEquals(mails, BulkMailPersistentPool.getPool().getOutbox().size());
		assertEquals(0L, ((Number) sql("select count(*) from sigesalerts")).longValue());
	}

	@Test
	public void a_petitionAlertIsDispatchedAndRefused() throws Exception {
		dispatchOne("DOCUMENTOS.T_REQUERIMENTO");
	}

	@Test
	public void b_requestSituationChangeWritesAnAlertThatIsDispatchedAndRefused() throws Exception {
		as("ana").rest("PUT", "PesquisaDocumentos", "requisicoesdocumentos", "{\"id\":\"301\",\"operacao\":\"cancelar\"}");
		assertEquals(sql("select ROWID from requisicao_documentos where nr_requisicao = 301"), sql("select tablerowid from sigesalerts"));
		dispatchOne("DOCUMENTOS.T_REQUISICAO_DOCUMENTOS");
	}
}
