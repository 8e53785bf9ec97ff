package pt.bratevex.siges.entities.documentos.anonimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;

/**
 * The anonymous check of a pin and token.
 */
public class ConsultarDocumentoTest extends HostTest {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> submit(String pin, String token) throws Exception {
		return (Map<String, Object>) host.client().page("ConsultarDocumento", "_formsubmitted", "submitForm", "pin", pin, "token", token).get("results");
	}

	@Test
	public void pageAnswersTheTokenGiven() throws Exception {
		assertEquals("tok123", ((Map<?, ?>) host.client().page("ConsultarDocumento", "vp", "tok123").get("results")).get("token"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void validPairOpensTheRequest() throws Exception {
		Map<String, Object> results = submit("111111", "tok123");
		assertEquals(Boolean.TRUE, results.get("consultarDocumentoTokenValid"));
		assertEquals("01-01-2099 00:00", results.get("dataExpiracao"));
		assertEquals(300L, ((Map<String, Object>) results.get("requisicaoDocumento")).get("numberRequisicao"));
	}

	@Test
	public void unknownAndExpiredPairsAreRefused() throws Exception {
		for (String[] pair : new String[][] { { "999999", "tok123" }, { "222222", "old123" } }) {
			Map<String, Object> page = host.client().page("ConsultarDocumento", "_formsubmitted", "submitForm", "pin", pair[0], "token", pair[1]);
			Map<?, ?> results = (Map<?, ?>) page.get("results");
			assertEquals(Boolean.FALSE, results.get("consultarDocumentoTokenValid"));
			assertNull(results.get("requisicaoDocumento"));
			assertEquals("Código inválido", ((Map<?, ?>) ((Object[]) page.get("messages"))[0]).get("title"));
		}
	}
}
