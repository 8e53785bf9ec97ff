/*
 * Drives the student's search of their own document requests and the cancel operation, which is
 * sent as a PUT on the same grid. The methods run in name order because the cancel test changes
 * request 301's situation, and the first test still filters on its loaded state. The refusal test
 * then checks that request 302 keeps situation 2. Every grid check reduces the answer to its
 * comma-joined request numbers through grid.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * A student's search of their own requests, and the cancellation from the grid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PesquisaDocumentosTest extends HostTest {

	/**
	 * Keeps only the numberRequisicao column of the grid answer. Filters follow the event name as
	 * alternating name and value strings.
	 */
	private static String grid(TestHost.Client client, String... filters) throws Exception {
		return column(client.ajax("PesquisaDocumentos", "requisicoesdocumentos", filters), "numberRequisicao");
	}

	@Test
	public void a_pageAndGridAnswerTheStudentsOwnRequestsWithTheFilters() throws Exception {
		TestHost.Client ana = as("ana");
		Map<String, Object> values = map(ana.page("PesquisaDocumentos").get("values"));
		assertEquals(10, ((Object[]) values.get("opcoesFiltroSituacoesDocumento")).length);
		assertEquals("302,301,300", grid(ana));
		// Filter type P leaves out 300. Type S narrows by the situation code given in
		// filtroSituacao.
		assertEquals("302,301", grid(ana, "filtroTipoSituacao", "P"));
		assertEquals("300", grid(ana, "filtroTipoSituacao", "S", "filtroSituacao", "6"));
		assertEquals("301", grid(ana, "filtroTipoSituacao", "T", "filtroNomeDocumento", "declara"));
		assertEquals("302", grid(ana, "filtroNumeroPedido", "201"));
		assertEquals("300", grid(ana, "filtroNumeroRequisicao", "300"));
		assertEquals("302", grid(ana, "filtroTipoDataPedido", "E", "filtroDataPedidoDe", "02-12-2026", "filtroDataPedidoAte", "03-12-2026"));
		// A second student sees only their own request 310 and none of the first student's rows.
		assertEquals("310", grid(as("bruno")));
	}

	@Test
	public void b_cancelChangesTheSituationAndWritesHistory() throws Exception {
		// The PUT body names the row by id and the operation. The answer must report success
		// before the database is checked.
		Map<String, Object> answer = as("ana").rest("PUT", "PesquisaDocumentos", "requisicoesdocumentos", "{\"id\":\"301\",\"operacao\":\"cancelar\"}");
		assertEquals(Boolean.TRUE, answer.get("success"));
		assertEquals(5L, ((Number) sql("select cd_situacao_requisicao from requisicao_documentos where nr_requisicao = 301")).longValue());
		// A history row must record the move from situation 1 to 5 for the cancelled request.
		assertEquals(5L, ((Number) sql("select max(cd_sit_nova) from hist_alt_sit_doc where nr_requisicao = 301 and cd_sit_ant = 1")).longValue());
	}

	@Test
	public void c_cancelRefusedInASituationThatMayNotBeCancelled() throws Exception {
		Map<String, Object> answer = as("ana").rest("PUT", "PesquisaDocumentos", "requisicoesdocumentos", "{\"id\":\"302\",\"operacao\":\"cancelar\"}");
		assertEquals(Boolean.FALSE, answer.get("success"));
		assertEquals("A requisição não pode ser cancelada na situação atual.", answer.get("message"));
		// A refused cancel leaves the stored situation at 2.
		assertEquals(2L, ((Number) sql("select cd_situacao_requisicao from requisicao_documentos where nr_requisicao = 302")).longValue());
	}
}
