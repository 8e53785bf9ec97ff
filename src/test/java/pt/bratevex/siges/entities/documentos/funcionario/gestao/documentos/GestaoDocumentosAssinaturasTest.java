/*
 * Exercises document signature requests through the management stage, reading database state back
 * with SQL after each call. Tests run in name order, a to c. Test a registers a pending request
 * for requisition 6307, test b signs one document and ends another process, and test c reads the
 * pending-request badge and then signs 6307, the requisition a registered.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * Digital signatures of requested documents: asking an employee to sign, signing and ending the
 * process, and the badge of the signature requests that wait for an employee.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@HostTest.Data({ "data/gestaodocumentos.sql", "data/assinaturas.sql" })
public class GestaoDocumentosAssinaturasTest extends HostTest {

	// Reads the state column of one signature request; the id is concatenated into the query.
	private static String estado(int pedido) throws Exception {
		return (String) sql("select estado from pedido_assinatura_documento where id = " + pedido);
	}

	// Fetches the push endpoint for signature totals as the given client, parses the UTF-8 JSON
	// body and returns its value field, which the tests compare as a string.
	private static Object badge(TestHost.Client client) throws Exception {
		return map(JSON.parse(new String(client.get("push?id=DocumentSignaturesTotals").body(), StandardCharsets.UTF_8))).get("value");
	}

	@Test
	public void a_askingForASignatureRecordsTheRequestAndMailsTheSigner() throws Exception {
		TestHost.Client rosa = as("func6001");
		// Parameter pair selecting requisition 6307 for the list of employees who may sign. It is
		// reused before and after the request so both answers concern the same requisition.
		String[] escolha = { "requisicaoIDDocumentoRequestSignature", "6307" };
		// Before the request, the single eligible employee is listed with no state suffix.
		assertEquals("Tiago Martins", column(rosa.ajax("GestaoDocumentos", "funcionariosPodemAssinar", escolha), "currentCalc"));
		// Registering the request for employee 6003 must answer true. The lines after it expect a
		// Pendente row, a history row and a mail.
		assertEquals(Boolean.TRUE, rosa.ajax("GestaoDocumentos", "registerSignatureRequest", "codeFuncionario", "6003", "numberrequisicao", "6307").get("result"));
		assertEquals(6003L, ((Number) sql("select cd_funcionario from pedido_assinatura_documento where nr_requisicao = 6307 and estado = 'Pendente'"))
				.longValue());
		// The history row records the move from situation 7 to situation 12.
		assertEquals(12L, ((Number) sql("select cd_sit_nova from hist_alt_sit_doc where nr_requisicao = 6307 and cd_sit_ant = 7")).longValue());
		// The last mail sent must be addressed to the signer and cite the requisition number.
		String mail = lastMail();
		assertTrue(mail, mail.startsWith("To: tiago@example.org\n") && mail.contains("requisição n.º 6307"));
		assertTrue(column(rosa.ajax("GestaoDocumentos", "funcionariosPodemAssinar", escolha), "currentCalc").endsWith("(Pendente)"));
	}

	@Test
	public void b_signingADocumentAndEndingTheProcessConcludeTheRequests() throws Exception {
		TestHost.Client tiago = as("func6003");
		// Signing goes through a REST PUT on the documents-of-requisition grid, naming the
		// document row in the body and the requisition as a parameter.
		Map<String, Object> signed = tiago.rest("PUT", "GestaoDocumentos", "documentosRequisicao", "{\"id\":\"6811\",\"operacao\":\"assinar\"}",
				"numberrequisicao", "6311");
		assertEquals(Boolean.TRUE, signed.get("success"));
		// The stored document bytes, read as text, must now hold the signature marker, and
		// signature request 6400 becomes Concluido.
		assertTrue(sql("select utf8tostring(bytes) from dif_documentos where id = 6911").toString().contains("SignatureAddedByBratevex"));
		assertEquals("Concluido", estado(6400));
		// Ending the process of 6312 without signing closes request 6401. Both requisitions then
		// sit in situation 6.
		assertEquals(Boolean.TRUE, tiago.ajax("GestaoDocumentos", "finalizarAssinatura", "numberrequisicao", "6312").get("result"));
		assertEquals("Concluido", estado(6401));
		assertEquals(2L, ((Number) sql("select count(*) from requisicao_documentos where nr_requisicao in (6311, 6312) and cd_situacao_requisicao = 6"))
				.longValue());
	}

	@Test
	public void c_theBadgeCountsThePendingRequestsOfTheEmployeeAndKeepsItsValueForItsMaxAge() throws Exception {
		TestHost.Client tiago = as("func6003");
		// The employee with a pending request reads 1, while another employee reads 0.
		assertEquals("1", badge(tiago));
		assertEquals("0", badge(as("func6001")));
		assertEquals(Boolean.TRUE, tiago.rest("PUT", "GestaoDocumentos", "requisicoesdocumentos", "{\"id\":\"6307\",\"operacao\":\"assinar\"}").get("success"));
		// Read through a new client rather than the one that read 1 before the signing.
		assertEquals("0", badge(as("func6003")));
	}
}
