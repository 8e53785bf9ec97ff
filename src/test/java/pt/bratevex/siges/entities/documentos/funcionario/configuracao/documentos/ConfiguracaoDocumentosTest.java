/*
 * Builds a catalogue entry through the staff configuration grids and checks it on the student's
 * order screen. post sends a grid create and returns the new id, which later calls link to.
 * docList opens the student selection page and picks out the row for one document code. Changing
 * the fee and student type afterwards must change the price and disable the row.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The document catalogue: a group with its links, a document with its fees, staff and student
 * types, and a batch template, saved by an employee and seen by the student's order screen.
 */
@HostTest.Data({ "data/configuracao.sql" })
public class ConfiguracaoDocumentosTest extends HostTest {

	private static final String STAGE = "ConfiguracaoDocumentos";

	// Fails unless the create reports success. Extra parameters, such as codedocumento, go with
	// the request.
	private static String post(TestHost.Client client, String grid, String body, String... parameters) throws Exception {
		Map<String, Object> answer = client.rest("POST", STAGE, grid, body, parameters);
		assertEquals(Boolean.TRUE, answer.get("success"));
		return String.valueOf(map(answer.get("result")).get("id"));
	}

	/** The student's row of the document in the order screen's list. */
	private static Map<String, Object> docList(String codeDocumento) throws Exception {
		// Returns null when the code is not listed, so a caller then fails on its first field
		// read.
		TestHost.Client ana = as("ana");
		ana.page("PedidoDocumentosSeleccaoDocs");
		for (Object row : rows(ana.ajax("PedidoDocumentosSeleccaoDocs", "docList")))
			if (codeDocumento.equals(String.valueOf(map(row).get("CD_DOCUMENTO"))))
				return map(row);
		return null;
	}

	@Test
	public void documentWithFeesLinksAndTemplateIsSeenByTheStudent() throws Exception {
		TestHost.Client helena = as("func9001");
		String grupo = post(helena, "grupos", "{\"descricao\":\"Certificados de gestão\",\"publico\":\"S\"}");
		String periodo = post(helena, "validade", "{\"descricao\":\"Seis meses\",\"totalDias\":\"180\"}");
		// Delivery mode 9001 is linked with an explicit grupoID. The period call passes none, and
		// the selected-period check below expects it on the same group.
		helena.ajax(STAGE, "addModoEntregaToGrupo", "grupoID", grupo, "idToAdd", "9001");
		helena.ajax(STAGE, "addPeriodoToGrupo", "idToAdd", periodo);
		assertEquals("9001", column(helena.ajax(STAGE, "selectedModoEntregaGrupos"), "tableModoEntrega_codeModoEntrega"));
		assertEquals(periodo, column(helena.ajax(STAGE, "selectedPeriodoGrupos"), "tablePeriodosValidade_codePeriodoValidade"));
		// Once mode 9001 is linked, only mode 1 remains available.
		assertEquals("1", column(helena.ajax(STAGE, "availableModoEntregaGrupos"), "id"));

		// The Calc fields take JSON arrays written as strings, hence the escaped quotes.
		String documento = post(helena, "documentos", "{\"titulo\":\"Certidão de gestão\",\"publico\":\"S\",\"tipoCobranca\":\"F\","
				+ "\"tableGrupoDocumentos_codeGrupoDocumento\":\"" + grupo + "\",\"emolumentoCalc\":\"9001\",\"tiposAlunoDocCalc\":\"[\\\"9001\\\"]\","
				+ "\"funcionariosTomarPosseCalc\":\"[\\\"9001\\\"]\",\"funcionariosPodemAssinarCalc\":\"[\\\"51\\\"]\"}");
		Map<String, Object> linha = map(rows(helena.ajax(STAGE, "documentos", "filterGrupos", grupo))[0]);
		// codeTipoDoc comes back as N even though the create body sent none.
		assertEquals("9001|[\"9001\"]|[\"51\"]|[\"9001\"]|N", linha.get("emolumentoCalc") + "|" + linha.get("funcionariosTomarPosseCalc") + "|"
				+ linha.get("funcionariosPodemAssinarCalc") + "|" + linha.get("tiposAlunoDocCalc") + "|" + linha.get("codeTipoDoc"));
		post(helena, "documentoTemplates", "{\"titulo\":\"Modelo A4\",\"ativo\":\"S\"}", "codedocumento", documento);
		assertEquals("Modelo A4", column(helena.ajax(STAGE, "documentoTemplates", "codedocumento", documento), "titulo"));

		Map<String, Object> oferta = docList(documento);
		// With fee 9001 and student type 9001, the student sees a price of 7.5.
		assertEquals(7.5, ((Number) oferta.get("VALOR_TOTAL")).doubleValue(), 0.001);
		assertTrue(oferta.get("TITULO").toString().contains("onclick"));

		// Switching to fee 1 and student type 9002 must raise the price to 10.0 and disable the
		// student's row.
		helena.rest("PUT", STAGE, "documentos", "{\"id\":\"" + documento + "\",\"emolumentoCalc\":\"1\",\"tiposAlunoDocCalc\":\"[\\\"9002\\\"]\"}");
		oferta = docList(documento);
		assertEquals(10.0, ((Number) oferta.get("VALOR_TOTAL")).doubleValue(), 0.001);
		assertTrue(oferta.get("TITULO").toString().contains("disabled"));
	}

	@Test
	public void documentCreatedWithNoCycleStoresNone() throws Exception {
		// A ciclo of -1 is stored as null.
		String documento = post(as("func9001"), "documentos", "{\"titulo\":\"Declaração de gestão\",\"publico\":\"S\","
				+ "\"tableGrupoDocumentos_codeGrupoDocumento\":\"1\",\"ciclo\":\"-1\"}");
		assertEquals(null, sql("select ciclo from tbdocumentos where cd_documento = " + documento));
	}

	@Test
	public void templateUploadIsRefusedWithoutThePremiumVersion() throws Exception {
		TestHost.Client helena = as("func9001");
		String template = post(helena, "documentoTemplates", "{\"titulo\":\"Modelo\"}", "codedocumento", "100");
		// This upload goes to the ajax endpoint with the event in the path instead of the form
		// fields.
		Map<String, Object> answer = helena.upload("ajax?stage=" + STAGE + "&_event=documentUpload", "docEntry", "modelo.jrxml",
				"<jasperReport/>".getBytes(StandardCharsets.UTF_8), "idToUploadTemplate", template);
		assertEquals(Boolean.FALSE, answer.get("success"));
		// The refusal names document 100, and the template row keeps no template id.
		assertEquals("Não pode carregar modelos para o documento «Certidão de matrícula».", answer.get("message"));
		assertEquals(null, sql("select template_id from tbdocumentos_templates where id = " + template));
	}
}
