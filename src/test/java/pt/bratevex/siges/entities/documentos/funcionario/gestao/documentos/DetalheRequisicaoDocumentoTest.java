/*
 * Exercises the staff detail page of one document request over gestaodocumentos.sql. Once the page
 * is opened by request number, the grids, the observation event, the delegation form and the print
 * are called without naming the request again. The printed PDF is read back as text to check its
 * request, order and requester lines.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The staff's detail of one request: its grids, a new observation, the delegation and the PDF.
 */
@HostTest.Data("data/gestaodocumentos.sql")
public class DetalheRequisicaoDocumentoTest extends HostTest {

	@Test
	public void detailShowsTheRequestAndTakesObservationsAndADelegation() throws Exception {
		TestHost.Client rosa = as("func6001");
		Map<String, Object> values = map(rosa.page("DetalheRequisicaoDocumento", "numberRequisicao", "6303").get("values"));
		assertEquals(6303L, map(values.get("requisicaoDocumento")).get("numberRequisicao"));
		assertEquals(Boolean.TRUE, values.get("canDelegarRequisicao"));
		// The request has a single document row, and its order shows nine requests.
		assertEquals("6803", column(rosa.ajax("DetalheRequisicaoDocumento", "documentosRequisicao"), "id"));
		assertEquals(9, rows(rosa.ajax("DetalheRequisicaoDocumento", "requisicoespedido")).length);
		// publicoNova false makes the observation private. When the field is left out, as below,
		// it is stored as N too.
		assertEquals("success", rosa.ajax("DetalheRequisicaoDocumento", "adicionarObservacao", "observacaoNova", "Contactar a aluna", "publicoNova", "false")
				.get("result"));
		assertEquals("Contactar a aluna", column(rosa.ajax("DetalheRequisicaoDocumento", "requisicaoObs"), "observacao"));
		assertEquals("success", rosa.ajax("DetalheRequisicaoDocumento", "adicionarObservacao", "observacaoNova", "Nota interna").get("result"));
		assertEquals("N", sql("select publico from requisicao_documentos_obs where nr_requisicao = 6303 and observacao = 'Nota interna'"));
		// Delegating to employee 6002 saves without errors and moves the request to that employee.
		Map<String, Object> delegated = rosa.page("DetalheRequisicaoDocumento", "_formsubmitted", "dadosRequisicao", "codeFuncionarioDelegar", "6002");
		assertEquals(0, map(delegated.get("errors")).size());
		assertEquals(6002L, ((Number) sql("select cd_funcionario from requisicao_documentos where nr_requisicao = 6303")).longValue());
		// Delegating to 6001 afterwards is refused with a field error naming request 6303.
		Map<String, Object> refused = rosa.page("DetalheRequisicaoDocumento", "_formsubmitted", "dadosRequisicao", "codeFuncionarioDelegar", "6001");
		assertEquals("[Não pode delegar a requisição n.º 6303.]", java.util.Arrays.toString((Object[]) map(refused.get("errors")).get("codeFuncionarioDelegar")));
	}

	@Test
	public void printAnswersTheDetailPdfFilledOverTheConnection() throws Exception {
		TestHost.Client rosa = as("func6001");
		rosa.page("DetalheRequisicaoDocumento", "numberRequisicao", "6305");
		HttpResponse<byte[]> pdf = rosa.doc("DetalheRequisicaoDocumento", "imprimeDetalheDocumento");
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		// Only page one is read. The assertion passes the text as its message, so a failure prints
		// what the PDF held.
		String text = new PdfTextExtractor(new PdfReader(pdf.body())).getTextFromPage(1);
		assertTrue(text, text.contains("Requisição n.º 6305 do pedido n.º 6200") && text.contains("Requerente: Ana Maria Silva"));
	}
}
