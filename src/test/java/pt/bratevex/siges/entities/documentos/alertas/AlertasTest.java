/*
 * Cancels a request through the search grid, then checks the alert row this writes. It then checks
 * that reading "alerts" dispatches both notification executors, deletes the row and sends no new
 * mail.
 */
package pt.bratevex.siges.entities.documentos.alertas;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;

/**
 * The alert executors, dispatched by their ids over the alert rows, stop at the registration
 * check: nothing is mailed.
 */
public class AlertasTest extends HostTest {

	@Test
	public void requestSituationChangeWritesAnAlertThatIsDispatchedAndRefused() throws Exception {
		as("ana").rest("PUT", "PesquisaDocumentos", "requisicoesdocumentos", "{\"id\":\"301\",\"operacao\":\"cancelar\"}");
		// The alert row identifies the cancelled request by its ROWID.
		assertEquals(sql("select ROWID from requisicao_documentos where nr_requisicao = 301"), sql("select tablerowid from sigesalerts"));
		// The outbox is read before dispatch, so that it can be compared afterwards.
		String mail = lastMail();
		// A new anonymous client fetches "alerts", which returns the dispatch outcome of each
		// alert as a JSON array.
		Object[] alerts = (Object[]) JSON.parse(new String(host.client().get("alerts").body(), "UTF-8"));
		assertEquals(1, alerts.length);
		Map<String, Object> alert = map(alerts[0]);
		assertEquals("DOCUMENTOS.T_REQUISICAO_DOCUMENTOS", alert.get("table"));
		assertEquals("dispatched", alert.get("NotificacaoMudancaSituacaoRequisicao"));
		assertEquals("dispatched", alert.get("NotificacaoMudancaSituacaoRequerimento"));
		// An unchanged last mail shows that dispatch stopped without mailing.
		assertEquals(mail, lastMail());
		// Dispatched alert rows are removed from the table.
		assertEquals(0L, ((Number) sql("select count(*) from sigesalerts")).longValue());
	}
}
