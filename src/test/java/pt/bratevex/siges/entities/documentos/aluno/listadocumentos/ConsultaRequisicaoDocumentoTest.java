/*
 * Checks a student's view of one request. Another student's request redirects to the search, and
 * the owner sees totals and three grids. Deletes through those grids change nothing. The mail
 * action writes a token and PIN that open the request anonymously for the chosen duration, and
 * missing parameters make it fail.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * A student's view of one request, and the anonymous access it mails.
 */
public class ConsultaRequisicaoDocumentoTest extends HostTest {

	@Test
	public void anotherStudentsRequestRedirectsToTheSearch() throws Exception {
		// Request 310 is not ana's, so the page answers with the search stage it redirected from.
		assertEquals("consultarequisicaodocumento", as("ana").page("ConsultaRequisicaoDocumento", "numberRequisicao", "310").get("redirectedFrom"));
	}

	@Test
	public void ownerSeesTheRequestItsTotalsAndGrids() throws Exception {
		TestHost.Client ana = as("ana");
		Map<String, Object> values = map(ana.page("ConsultaRequisicaoDocumento", "numberRequisicao", "300").get("values"));
		assertEquals(300L, map(values.get("requisicaoDocumento")).get("numberRequisicao"));
		// The total is answered as formatted text with its currency.
		assertEquals("10.00 €", values.get("valorTotalRequisicao"));
		assertEquals(Boolean.TRUE, values.get("itemRequisicaoPago"));
		assertEquals("800", column(ana.ajax("ConsultaRequisicaoDocumento", "documentosRequisicao"), "id"));
		assertEquals("850", column(ana.ajax("ConsultaRequisicaoDocumento", "requisicaoObs"), "idReqdocObs"));
		assertEquals("301", column(ana.ajax("ConsultaRequisicaoDocumento", "requisicoespedido"), "numberRequisicao"));
	}

	@Test
	public void ownerMayNotChangeTheObservationsOrTheOtherRequestsOfTheOrder() throws Exception {
		TestHost.Client ana = as("ana");
		// The page is loaded first, so that the grid events act on request 300 in this session.
		ana.page("ConsultaRequisicaoDocumento", "numberRequisicao", "300");
		ana.rest("DELETE", "ConsultaRequisicaoDocumento", "requisicaoObs", "{\"id\":\"850\"}");
		ana.rest("DELETE", "ConsultaRequisicaoDocumento", "requisicoespedido", "{\"id\":\"301\"}");
		assertEquals(1L, ((Number) sql("select count(*) from requisicao_documentos_obs where id_reqdoc_obs = 850")).longValue());
		assertEquals(1L, ((Number) sql("select count(*) from requisicao_documentos where nr_requisicao = 301")).longValue());
	}

	@Test
	public void mailedPinAndTokenOpenTheRequestUntilTheyExpire() throws Exception {
		TestHost.Client ana = as("ana");
		ana.page("ConsultaRequisicaoDocumento", "numberRequisicao", "300");
		// UMA_SEMANA is the duration that, as checked below, sets expiry seven days ahead.
		Map<String, Object> answer = ana.ajax("ConsultaRequisicaoDocumento", "sendMailNotificacao", "mailDestinatario", "tio@example.org",
				"duracaoConsulta", "UMA_SEMANA");
		assertEquals("success", answer.get("result"));
		String mail = lastMail();
		assertTrue(mail, mail.startsWith("To: tio@example.org\n"));
		// The token is read from the "vp=" parameter of the mailed link and the PIN from its
		// "PIN:" line.
		Matcher token = Pattern.compile("vp=(\\w+)").matcher(mail);
		Matcher pin = Pattern.compile("PIN: (\\d+)").matcher(mail);
		assertTrue(token.find() && pin.find());
		// A new client that never logs in shows that the token and PIN alone open the request.
		Map<String, Object> results = map(host.client()
				.page("ConsultarDocumento", "_formsubmitted", "submitForm", "pin", pin.group(1), "token", token.group(1)).get("results"));
		assertEquals(Boolean.TRUE, results.get("consultarDocumentoTokenValid"));
		assertEquals(300L, map(results.get("requisicaoDocumento")).get("numberRequisicao"));
		// Seven days between now and the stored expiry matches the one-week duration.
		assertEquals(7L, ((Number) sql("select datediff('DAY', current_timestamp, dt_expiracao) from consulta_documento_token where token = '"
				+ token.group(1) + "'")).longValue());
	}

	@Test
	public void missingAddressOrDurationAnswersTheParameterErrors() throws Exception {
		TestHost.Client ana = as("ana");
		ana.page("ConsultaRequisicaoDocumento", "numberRequisicao", "300");
		Map<String, Object> answer = ana.ajax("ConsultaRequisicaoDocumento", "sendMailNotificacao");
		assertEquals("failure", answer.get("result"));
		// Both the address and the duration are missing, so two parameter errors are answered.
		assertEquals(2, map(answer.get("errors")).size());
	}
}
