/*
 * Runs the petition wizard from choosing the kind, through the reason, the document upload and
 * confirmation, to the PDF receipt. It does this for a student and for a teacher over
 * requerimentos.sql. escolher covers the choice and the reason, and entregarEConfirmar covers the
 * upload and the last two steps. Both go through submit, which puts the wizard's form name before
 * each step's fields. The database checks then read the stored petition, its documents, its first
 * history row and the charge on the current account.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * Filing a petition through the wizard, as a student and as a teacher.
 */
@HostTest.Data({ "data/requerimentos.sql" })
public class PedidoRequerimentoEscolhaTest extends HostTest {

	/** Submits the wizard's step (moves on unless the step refuses). */
	private static Map<String, Object> submit(TestHost.Client client, String stage, String... fields) throws Exception {
		// The first two slots hold the _formsubmitted pair, and the fields follow as name and
		// value pairs. With one field the array is four long.
		String[] parameters = new String[fields.length + 2];
		parameters[0] = "_formsubmitted";
		parameters[1] = "wizPedidoRequerimento";
		System.arraycopy(fields, 0, parameters, 2, fields.length);
		return client.page(stage, parameters);
	}

	/** Picks the kind of petition 5001 (15 €) and gives the reason. */
	private static void escolher(TestHost.Client client, String motivo) throws Exception {
		assertEquals(Boolean.TRUE, client.ajax("PedidoRequerimentoEscolha", "addRequerimento", "codeRequerimento", "5001", "valorRequerimento", "15.00")
				.get("result"));
		// Each submit must land on the next stage, so a refusal fails the assertion here.
		assertEquals("pedidorequerimentodados", submit(client, "PedidoRequerimentoEscolha").get("stage"));
		assertEquals("pedidorequerimentodocumentos", submit(client, "PedidoRequerimentoDados", "motivo", motivo).get("stage"));
	}

	/** Delivers the mandatory document and confirms: the wizard ends on the receipt. */
	private static void entregarEConfirmar(TestHost.Client client) throws Exception {
		// The upload is its own form post tied to required document 5000 by businessId. The bytes
		// only need to start like a PDF.
		client.upload("PedidoRequerimentoDocumentos", "docEntry", "certificado.pdf", "%PDF-1.4 certificado".getBytes(StandardCharsets.UTF_8),
				"_formsubmitted", "documentUpload", "action", "ADD", "businessId", "5000");
		assertEquals("pedidorequerimentoconfirmacao", submit(client, "PedidoRequerimentoDocumentos").get("stage"));
		assertEquals("pedidorequerimentocomprovativo", submit(client, "PedidoRequerimentoConfirmacao").get("stage"));
	}

	@Test
	public void studentFilesAPetitionWithItsDocumentAndGetsTheReceipt() throws Exception {
		TestHost.Client ana = as("ana");
		Map<String, Object> oferta = ana.ajax("PedidoRequerimentoEscolha", "getRequerimentos");
		// The offer lists 5001 and then 5000, with 5000 at no cost.
		assertEquals("5001,5000", column(oferta, "CD_REQUERIMENTO"));
		assertEquals("15.0,0.0", column(oferta, "VALOR_TOTAL"));
		// An empty reason still moves on to the documents step. The gap is caught only at
		// confirmation.
		escolher(ana, "");
		Map<String, Object> semMotivo = submit(ana, "PedidoRequerimentoConfirmacao");
		assertEquals("Requerimento incompleto", map(((Object[]) semMotivo.get("messages"))[0]).get("title"));
		submit(ana, "PedidoRequerimentoDados", "motivo", "Frequentei outro curso");
		// Without the upload, the documents step answers an error under hiddenParam, and no
		// petition row is written yet.
		Map<String, Object> semDocumento = submit(ana, "PedidoRequerimentoDocumentos");
		assertEquals("O documento [Certificado de habilitações] é obrigatório.", ((Object[]) map(semDocumento.get("errors")).get("hiddenParam"))[0]);
		assertEquals(0L, ((Number) sql("select count(*) from requerimento where cd_perfil = 501 and id_requerimento >= 10000")).longValue());

		entregarEConfirmar(ana);
		HttpResponse<byte[]> comprovativo = ana.doc("PedidoRequerimentoComprovativo", "comprovativo");
		assertEquals("application/pdf", comprovativo.headers().firstValue("Content-Type").get());
		// ISO-8859-1 maps each byte to one char, so the first four chars are the raw header bytes.
		assertTrue(new String(comprovativo.body(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		Object id = sql("select id_requerimento from requerimento where cd_perfil = 501 and id_requerimento >= 10000");
		// The stored row joins profile A, situation 2, value 15.00, account 700 and the reason
		// from the second Dados submit, not the empty first one.
		assertEquals("A 2 15.00 700 Frequentei outro curso", sql("select perfil || ' ' || cd_situacao || ' ' || valor || ' ' || nr_conta || ' ' || motivo"
				+ " from requerimento where id_requerimento = " + id));
		assertEquals("doc_reqto_5000", sql("select d.name from requerimento_docs r join dif_documentos d on d.id = r.id_documento"
				+ " where r.id_requerimento = " + id + " and r.id_tbreqto_docs = 5000"));
		// Two document rows exist for the petition. The one for 5000 points at the uploaded file
		// stored as doc_reqto_5000.
		assertEquals(2L, ((Number) sql("select count(*) from requerimento_docs where id_requerimento = " + id)).longValue());
		// The first history row has no previous situation and records the student's code.
		assertEquals("2 1001", sql("select cd_sit_nova || ' ' || cd_aluno from hist_alt_sit_req where cd_sit_ant is null and id_requerimento = " + id));
		// tipo_id_origem 5 with id_origem ties the 15.00 charge to this petition.
		assertEquals("15.00", sql("select vl_total from itemscc where nr_conta = 700 and tipo_id_origem = 5 and id_origem = " + id).toString());
	}

	@Test
	public void teacherReachesTheConfirmationWhichOpensHerAccount() throws Exception {
		TestHost.Client teresa = as("teresa");
		assertEquals("5001", column(teresa.ajax("PedidoRequerimentoEscolha", "getRequerimentos"), "CD_REQUERIMENTO"));
		escolher(teresa, "Formação anterior");
		entregarEConfirmar(teresa);
		// The account is looked up rather than fixed, since confirmation opens it for the teacher.
		// The petition row must then carry profile D and that account.
		Object conta = sql("select nr_conta from contascorrentes where cd_funcionario = 5000 and estado = 'A'");
		assertEquals("D 5001 2 " + conta, sql("select perfil || ' ' || cd_perfil || ' ' || cd_situacao || ' ' || nr_conta from requerimento where id_individuo = 5000"));
		assertEquals("5000", sql("select h.cd_docente from hist_alt_sit_req h join requerimento r on r.id_requerimento = h.id_requerimento"
				+ " where r.id_individuo = 5000").toString());
		assertEquals(1L, ((Number) sql("select count(*) from itemscc where tipo_id_origem = 5 and nr_conta = " + conta)).longValue());
	}
}
