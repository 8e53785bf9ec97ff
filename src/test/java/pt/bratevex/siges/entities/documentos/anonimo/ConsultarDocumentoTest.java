/*
 * Posts pin and token pairs to the anonymous check page through a client with no login. An unknown
 * pair and an expired pair must both be refused the same way: not valid, no request in the
 * results, and a message titled as an invalid code.
 */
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
