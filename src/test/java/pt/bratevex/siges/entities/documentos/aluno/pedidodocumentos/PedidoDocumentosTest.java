/*
 * Walks the student document-order wizard from selection through purchase, payment and
 * confirmation to the PDF receipt, over the extra rows in pedidodocumentos.sql. selecciona opens
 * the selection page, adds each document to the cart and submits. submete posts the wizard form on
 * a stage and passes the answer through ajuda, which demands HTML help text on the step reached.
 * Tests run in name order, so d_, which appends settings to the host's configuration file, comes
 * after a_ to c_.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The order wizard of a student: selection, purchase, payment, confirmation and receipt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@HostTest.Data({ "data/pedidodocumentos.sql" })
public class PedidoDocumentosTest extends HostTest {

	// Stage names of the first two wizard steps. They are used both to open pages and as the
	// target of ajax and REST calls.
	private static final String SELECCAO = "PedidoDocumentosSeleccaoDocs";

	private static final String COMPRA = "PedidoDocumentosCompra";

	/** Submits the wizard's form on the step's stage: the answer of the step it lands on, with that step's help text. */
	private static Map<String, Object> submete(TestHost.Client aluno, String stage) throws Exception {
		// The answer's stage shows where the wizard landed. When the step refuses, that stage
		// stays the same, as b_ and c_ expect.
		return ajuda(aluno.page(stage, "_formsubmitted", "wizPedidosDocumentos"));
	}

	// Fails unless the values carry a helpTextBody starting with a paragraph tag. Returns the
	// answer unchanged so calls can chain.
	private static Map<String, Object> ajuda(Map<String, Object> answer) {
		assertTrue(map(answer.get("values")).get("helpTextBody").toString().startsWith("<p>"));
		return answer;
	}

	/** Adds the documents to the cart and submits the selection. */
	private static Map<String, Object> selecciona(TestHost.Client aluno, String... documentos) throws Exception {
		aluno.page(SELECCAO);
		for (String documento : documentos)
			assertEquals(Boolean.TRUE, aluno.ajax(SELECCAO, "addDocument", "codeDocumento", documento).get("success"));
		return submete(aluno, SELECCAO);
	}

	// Sets the delivery mode of one cart document with a PUT on the purchase step's docList grid.
	// extra is raw JSON placed inside the object, so it must be empty or start with a comma.
	private static void modoEntrega(TestHost.Client aluno, String documento, String modo, String extra) throws Exception {
		aluno.rest("PUT", COMPRA, "docList", "{\"id\":\"" + documento + "\",\"MODOENTREGA\":\"" + modo + "\"" + extra + "}");
	}

	@Test
	public void a_wholeOrderFromSelectionToReceipt() throws Exception {
		TestHost.Client eva = as("eva");
		ajuda(eva.page(SELECCAO));
		Map<String, Object> documentos = eva.ajax(SELECCAO, "docList", "grupo", "4001");
		// Group 4001 must list only document 4001 at 15.0. Joining the two columns checks both in
		// one assertion.
		assertEquals("4001:15.0", column(documentos, "CD_DOCUMENTO") + ":" + column(documentos, "VALOR_TOTAL"));
		assertEquals(Boolean.TRUE, eva.ajax(SELECCAO, "addDocument", "codeDocumento", "100").get("success"));
		// Adding then removing document 100 checks the cart round trip. The remove answer reports
		// under result, not success.
		assertEquals(Boolean.TRUE, eva.ajax(SELECCAO, "removeDocument", "codeDocumento", "100").get("result"));
		assertEquals("pedidodocumentoscompra", selecciona(eva, "4001", "4002").get("stage"));

		assertEquals("4002", column(eva.ajax(COMPRA, "modosEntrega", "codeDocumento", "4002"), "key"));
		// Document 4001 is marked urgent with fee 4001, and 4002 gets only a delivery mode.
		modoEntrega(eva, "4001", "4001", ",\"URGENCIA\":\"true\",\"TAXAURGENCIA\":\"4001\"");
		modoEntrega(eva, "4002", "4002", "");
		// valorTotal answers an array of the document count, "2", and the total, "50.50".
		assertArrayEquals(new Object[] { "2", "50.50" }, (Object[]) eva.ajax(COMPRA, "valorTotal").get("result"));
		assertEquals("pedidodocumentospagamento", submete(eva, COMPRA).get("stage"));
		// pagamentoMB is set before the payment step is submitted. The database check below sees
		// it as pagamento_mb = 'S'.
		eva.ajax("PedidoDocumentosPagamento", "modoPagamento", "pagamentoMB", "true");
		assertEquals("pedidodocumentosconfirmacao", submete(eva, "PedidoDocumentosPagamento").get("stage"));
		assertEquals("pedidodocumentoscomprovativo", submete(eva, "PedidoDocumentosConfirmacao").get("stage"));

		// The receipt body must begin with the PDF signature.
		assertEquals("%PDF", new String(eva.doc("PedidoDocumentosComprovativo", "comprovativo").body(), 0, 4));
		// Both requests must be in situation 2, tied to an order paid by MB and to a current
		// account with estado 'A'.
		assertEquals(2L, ((Number) sql("select count(*) from requisicao_documentos r join pedido_requisicoes p on p.id_pedido = r.id_pedido"
				+ " join contascorrentes c on c.nr_conta = p.nr_conta where r.cd_aluno = 4001 and r.cd_situacao_requisicao = 2"
				+ " and p.pagamento_mb = 'S' and c.estado = 'A'")).longValue());
		assertEquals(2L, ((Number) sql("select count(*) from hist_alt_sit_doc where cd_aluno = 4001 and cd_sit_nova = 2")).longValue());
		// The student's account items must add up to the same 50.50 the purchase step showed.
		assertEquals("50.50", sql("select sum(vl_total) from itemscc i join contascorrentes c on c.nr_conta = i.nr_conta where c.cd_aluno = 4001")
				.toString());
		assertEquals("Diploma de curso,Certificado de habilitações",
				column(eva.ajax("PesquisaDocumentos", "requisicoesdocumentos"), "tableDocumentos_titulo"));
	}

	@Test
	public void b_purchaseRefusedWithoutTheMandatoryDeliveryMode() throws Exception {
		TestHost.Client bruno = as("bruno");
		// Document 101 is selected and the purchase step is submitted without a delivery mode. The
		// wizard stays on the purchase stage and names the document in its first message.
		selecciona(bruno, "101");
		Map<String, Object> answer = submete(bruno, COMPRA);
		assertEquals("pedidodocumentoscompra", answer.get("stage"));
		assertEquals("Os documentos Declaração de frequência requerem a escolha do modo de entrega.",
				map(((Object[]) answer.get("messages"))[0]).get("description"));
	}

	@Test
	public void c_confirmationRefusedWithAClosedCurrentAccount() throws Exception {
		// This student's current account in the data is closed. Confirmation stays on its stage,
		// writes no request and adds no second account row.
		TestHost.Client filipe = as("filipe");
		selecciona(filipe, "4002");
		modoEntrega(filipe, "4002", "4002", "");
		submete(filipe, COMPRA);
		submete(filipe, "PedidoDocumentosPagamento");
		Map<String, Object> answer = submete(filipe, "PedidoDocumentosConfirmacao");
		assertEquals("pedidodocumentosconfirmacao", answer.get("stage"));
		assertEquals("Conta corrente fechada", map(((Object[]) answer.get("messages"))[0]).get("title"));
		assertEquals(0L, ((Number) sql("select count(*) from requisicao_documentos where cd_aluno = 4002")).longValue());
		assertEquals(1L, ((Number) sql("select count(*) from contascorrentes where cd_aluno = 4002")).longValue());
	}

	@Test
	public void d_endOfCourseGoesStraightToConfirmation() throws Exception {
		// Appends rather than replaces, so the keys already in the file stay. The leading newline
		// keeps the first key off an unterminated last line.
		Files.writeString(new File(host.getDataFolder(), "DocumentosConfiguration.properties").toPath(),
				"\ndocumentosFimCurso=4002\nobrigaPreenchimentoModoEntrega=false\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		// With fimCurso set, the selection page skips straight to confirmation with a single
		// result.
		Map<String, Object> answer = as("bruno").page(SELECCAO, "fimCurso", "true");
		assertEquals("pedidodocumentosconfirmacao", answer.get("stage"));
		assertEquals(1L, ((Number) map(answer.get("results")).get("total")).longValue());
	}

	@Test
	public void e_aGroupWithoutDeliveryModesOffersMode2() throws Exception {
		// The group of document 4003 has no delivery modes, so the offered list falls back to key
		// 2.
		assertEquals("2", column(as("eva").ajax(COMPRA, "modosEntrega", "codeDocumento", "4003"), "key"));
	}
}
