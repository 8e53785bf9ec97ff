/*
 * Tests the staff grid of document requisitions through the management stage. It covers option
 * lists and every filter, each row action with its history row, a refused invalidation, removal
 * refused to one employee and allowed to another, and the ZIP download. Tests run in name order,
 * and d deletes requisition 6309, which c still needs. Helpers open a fresh client per grid call
 * and reduce answers to joined columns or single SQL values for comparison.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The staff's grid of document requests: its filters, the actions of its rows and the removal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@HostTest.Data("data/gestaodocumentos.sql")
public class GestaoDocumentosTest extends HostTest {

	/**
	 * Name of the grid event, used for the AJAX listing and for the REST PUT and DELETE calls
	 * alike.
	 */
	private static final String GRID = "requisicoesdocumentos";

	/** The grid of a new session of Rosa (execution), with every employee and situation unless the filters say otherwise. */
	private static Map<String, Object> grid(String... filters) throws Exception {
		return as("func6001").ajax("GestaoDocumentos", GRID, filters);
	}

	/**
	 * Joins the numberRequisicao column of the answered rows in grid order. The result is a string
	 * such as 6308,6307 that is compared whole.
	 */
	private static String requisicoes(String... filters) throws Exception {
		return column(grid(filters), "numberRequisicao");
	}

	/**
	 * Sends a REST PUT whose JSON body names the row id and operation. The answer carries success
	 * and, on refusal, message.
	 */
	private static Map<String, Object> put(TestHost.Client client, String body) throws Exception {
		return client.rest("PUT", "GestaoDocumentos", GRID, body);
	}

	/**
	 * Reads one requisition's current situation code as a long.
	 */
	private static long situacao(int requisicao) throws Exception {
		return ((Number) sql("select cd_situacao_requisicao from requisicao_documentos where nr_requisicao = " + requisicao)).longValue();
	}

	@Test
	public void a_pageAndGridAnswerTheOptionsAndEveryFilter() throws Exception {
		TestHost.Client rosa = as("func6001");
		// The page values must carry four bulk actions and four employee-filter options.
		Map<String, Object> values = map(rosa.page("GestaoDocumentos").get("values"));
		assertEquals(4, ((Object[]) values.get("bulkActions")).length);
		assertEquals(4, ((Object[]) values.get("opcoesFiltroFuncionario")).length);
		assertEquals("Correio,Presencial", column(rosa.ajax("GestaoDocumentos", "modosEntrega"), "value"));
		assertEquals("Gestão (6010)", column(rosa.ajax("GestaoDocumentos", "cursos"), "value"));
		// Filter type P alone lists 6303 to 6308 in descending order. V lists eight requisitions
		// including 300, and PT lists the same eight without 300.
		assertEquals("6308,6307,6306,6305,6304,6303", requisicoes("filtroFuncionarioTipo", "P"));
		assertEquals("6309,6302,6301,6300,310,302,301,300", requisicoes("filtroFuncionarioTipo", "V"));
		assertEquals("6309,6302,6301,6300,310,302,301", requisicoes("filtroFuncionarioTipo", "PT"));
		// Type T combined with one more filter narrows the grid to a small set. Most calls below
		// expect 6310 alone.
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroNomeFuncionario", "Sérgio"));
		assertEquals("6309,6301,6300,310", requisicoes("filtroFuncionarioTipo", "T", "filtroTipoSituacao", "S", "filtroSituacao", "3"));
		assertEquals("6307", requisicoes("filtroFuncionarioTipo", "T", "filtroTipoSituacao", "C"));
		assertEquals("6308,6306,6305,6304,6303", requisicoes("filtroFuncionarioTipo", "P", "filtroGrupoDocumento", "2"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroUrgente", "S"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroCurso", "6010"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroCiclo", "2"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroNomeRequerente", "Helena Rocha"));
		// The requester filter accepts a number as well as a name; here it matches requisition
		// 310.
		assertEquals("310", requisicoes("filtroFuncionarioTipo", "T", "filtroNomeRequerente", "1002"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroAnoCurricular", "2", "filtroDataMatricula", "15-09-2026"));
		assertEquals("6310", requisicoes("filtroFuncionarioTipo", "T", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", "01-11-2026",
				"filtroDataPedidoAte", "30-11-2026"));
		// Every filter name the grid reads, each sent below with an empty value.
		String[] nomes = ("FuncionarioTipo,DataPedidoDe,DataPedidoAte,NumeroRequisicao,NomeFuncionario,TipoSituacao,Situacao,TipoDataPedido,Curso,Ciclo,"
				+ "NomeRequerente,Documento,NumeroPedido,Instituicao,AnoCurricular,DataMatricula,GrupoDocumento,ModoEntrega,Urgente").split(",");
		// Holds name and empty-value pairs, so the array is twice the number of names: 19 names
		// give 38 entries.
		String[] vazios = new String[nomes.length * 2];
		for (int i = 0; i < nomes.length; i++) {
			vazios[2 * i] = "filtro" + nomes[i];
			vazios[2 * i + 1] = "";
		}
		// With every filter empty, the grid answers the same rows as filter type P alone.
		assertEquals("6308,6307,6306,6305,6304,6303", requisicoes(vazios));
		// Row 6310 exposes curricular year, enrolment date and course as display strings, joined
		// here into one string.
		Map<String, Object> row = map(rows(grid("filtroFuncionarioTipo", "T", "filtroNumeroRequisicao", "6310"))[0]);
		assertEquals("2 15/09/2026 (6010) Gestão", row.get("codeASCur") + " " + row.get("dateMatric") + " " + row.get("codeCurso"));
	}

	@Test
	public void b_eachActionTheRowOffersChangesTheSituationWithAHistoryRow() throws Exception {
		TestHost.Client rosa = as("func6001");
		// Each entry holds the requisition, the operation and the situation code expected after
		// it. For example, 6304 with concluirModoEntrega must end in situation 6014.
		Object[][] actions = { { 6300, "validar", 1 }, { 6301, "invalidar", 4 }, { 6303, "concluir", 6 }, { 6304, "concluirModoEntrega", 6014 },
				{ 6305, "reabrir", 1 }, { 6306, "activar", 1 } };
		for (Object[] action : actions) {
			Map<String, Object> row = map(rows(grid("filtroFuncionarioTipo", "T", "filtroNumeroRequisicao", action[0].toString()))[0]);
			// The operation must appear, quoted, in the row's action markup before it is sent.
			assertTrue(action[1].toString(), row.get("accaoRequisicaoCalc").toString().contains("'" + action[1] + "'"));
			// Every action is sent with a reason, so none is refused for lacking one.
			Map<String, Object> answer = put(rosa, "{\"id\":\"" + action[0] + "\",\"operacao\":\"" + action[1] + "\",\"motivoAlteracaoEstado\":\"Motivo\"}");
			assertEquals(action[1].toString(), Boolean.TRUE, answer.get("success"));
			assertEquals(((Integer) action[2]).longValue(), situacao((Integer) action[0]));
			// Exactly one history row must record the new situation with employee 6001 as author.
			assertEquals(1L, ((Number) sql("select count(*) from hist_alt_sit_doc where nr_requisicao = " + action[0] + " and cd_sit_nova = " + action[2]
					+ " and cd_funcionario = 6001")).longValue());
		}
		// Taking ownership changes the requisition's employee, which is checked instead of its
		// situation.
		assertEquals(Boolean.TRUE, put(rosa, "{\"id\":\"6302\",\"operacao\":\"tomarPosse\"}").get("success"));
		assertEquals(6001L, ((Number) sql("select cd_funcionario from requisicao_documentos where nr_requisicao = 6302")).longValue());
		// Regenerating must leave a stored document, linked from the requisition, whose text
		// starts with the PDF header.
		assertEquals(Boolean.TRUE, put(rosa, "{\"id\":\"6308\",\"operacao\":\"regerar\"}").get("success"));
		assertTrue(sql("select utf8tostring(d.bytes) from dif_documentos d, requisicao_documentos r where d.id = r.id_documento_digital"
				+ " and r.nr_requisicao = 6308").toString().startsWith("%PDF"));
		// Signing is done as func6003. It sets situation 6 and adds the signature marker to stored
		// document 6902.
		assertEquals(Boolean.TRUE, put(as("func6003"), "{\"id\":\"6307\",\"operacao\":\"assinar\"}").get("success"));
		assertEquals(6L, situacao(6307));
		assertTrue(sql("select utf8tostring(bytes) from dif_documentos where id = 6902").toString().contains("SignatureAddedByBratevex"));
	}

	@Test
	public void c_invalidatingWithoutTheReasonTheSituationDemandsIsRefused() throws Exception {
		// The body has no reason. The answer message says the move to the invalid situation
		// requires one, so 6309 stays in situation 3.
		Map<String, Object> answer = put(as("func6001"), "{\"id\":\"6309\",\"operacao\":\"invalidar\"}");
		assertEquals(Boolean.FALSE, answer.get("success"));
		assertEquals("Documento: 6309 | A passagem à situação «Inválido» obriga a indicar o motivo.", answer.get("message"));
		assertEquals(3L, situacao(6309));
	}

	@Test
	public void d_onlyASupervisorRemovesARequest() throws Exception {
		// The same DELETE body is refused for func6001 and accepted for func6002. The count that
		// follows shows the row is gone.
		assertEquals(Boolean.FALSE, as("func6001").rest("DELETE", "GestaoDocumentos", GRID, "{\"id\":\"6309\"}").get("success"));
		assertEquals(Boolean.TRUE, as("func6002").rest("DELETE", "GestaoDocumentos", GRID, "{\"id\":\"6309\"}").get("success"));
		assertEquals(0L, ((Number) sql("select count(*) from requisicao_documentos where nr_requisicao = 6309")).longValue());
	}

	@Test
	public void e_downloadAnswersTheZipOfTheRequestsDocuments() throws Exception {
		// The download answers a ZIP; only the name of its first entry is checked.
		byte[] zip = as("func6001").doc("GestaoDocumentos", "downloadDocumento", "requisicaoparadownload", "6303").body();
		try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
			assertEquals("Declaração de frequência.pdf", entries.getNextEntry().getName());
		}
	}
}
