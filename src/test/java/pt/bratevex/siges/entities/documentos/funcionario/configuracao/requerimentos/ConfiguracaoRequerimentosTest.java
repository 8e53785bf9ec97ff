/*
 * Creates a kind of petition through the staff configuration grids. It links an availability
 * window, a student type and a required document, edits a situation setting and uploads a
 * template. As a student, it then checks that the kind is offered and lists its document. Swapping
 * the student type at the end must withdraw the offer. post sends each grid create and returns the
 * new id that the following links use.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * A kind of petition with its availability (limited to a student type), documents, template and a
 * situation's settings, saved by an employee and offered to the student.
 */
@HostTest.Data({ "data/configuracao.sql" })
public class ConfiguracaoRequerimentosTest extends HostTest {

	private static final String STAGE = "ConfiguracaoRequerimentos";

	private static String post(TestHost.Client client, String grid, String body) throws Exception {
		Map<String, Object> answer = client.rest("POST", STAGE, grid, body);
		assertEquals(Boolean.TRUE, answer.get("success"));
		return String.valueOf(map(answer.get("result")).get("id"));
	}

	@Test
	public void petitionTypeSavedIsOfferedToTheStudent() throws Exception {
		TestHost.Client helena = as("func9001");
		// Academic years are listed newest first.
		assertEquals("202627,202526", column(helena.ajax(STAGE, "listaAnosLectivos"), "key"));
		String tipo = post(helena, "requerimentos", "{\"descRequerimento\":\"Mudança de turma\",\"activo\":\"S\",\"tableEmolume_codeEmolume\":\"2\","
				+ "\"tableInstituic_codeInstituic\":\"1\",\"funcionariosTomarPosseCalc\":\"[\\\"9001\\\"]\"}");
		assertEquals("[\"9001\"]", column(helena.ajax(STAGE, "requerimentos"), "funcionariosTomarPosseCalc"));
		// The availability row ties the kind to profile A, a date range, an academic year and
		// course 10. Its id is needed to add student types.
		String disp = post(helena, "requerimentosDisp", "{\"tableRequerimento_codeRequerimento\":\"" + tipo + "\",\"perfil\":\"A\",\"dateInicio\":\"01-12-2026\","
				+ "\"dateFim\":\"31-12-2026\",\"tableLectivo_codeLectivo\":\"202627\",\"cursos_codeCurso\":\"10\"}");
		helena.ajax(STAGE, "addTiposRequerimentosDisp", "requerimentoDispID", disp, "idToAdd", "9001");
		assertEquals("9001", column(helena.ajax(STAGE, "selectedTiposRequerimentosDisp"), "tableTipalu_codeTipAlu"));
		post(helena, "requerimentosDocs", "{\"tableRequerimento_codeRequerimento\":\"" + tipo + "\",\"descDocumento\":\"Horário atual\",\"obrigatorio\":\"S\",\"ativo\":\"S\"}");
		assertEquals("Mudança de turma", column(helena.ajax(STAGE, "requerimentosDocs"), "tableRequerimento_descRequerimento"));
		// Situation 5 is switched to notify the student, and the stored flag is checked straight
		// after.
		assertEquals(Boolean.TRUE, helena.rest("PUT", STAGE, "requerimentosSit", "{\"id\":\"5\",\"notificarAluno\":\"S\"}").get("success"));
		assertEquals("S", sql("select notificar_aluno from tbrequerimento_sit where cd_situacao = 5"));
		// A file named modelo.pd is not stored as the template. Only the .pdf upload below sets
		// id_template.
		helena.upload(STAGE, "docEntry", "modelo.pd", "%PDF-1.4 modelo".getBytes(StandardCharsets.UTF_8), "_formsubmitted", "documentUpload", "action",
				"ADD", "businessId", tipo);
		assertEquals(null, sql("select id_template from tbrequerimento where cd_requerimento = " + tipo));
		helena.upload(STAGE, "docEntry", "modelo.pdf", "%PDF-1.4 modelo".getBytes(StandardCharsets.UTF_8), "_formsubmitted", "documentUpload", "action",
				"ADD", "businessId", tipo);
		assertTrue(sql("select id_template from tbrequerimento where cd_requerimento = " + tipo) != null);

		TestHost.Client ana = as("ana");
		Map<String, Object> oferta = ana.ajax("PedidoRequerimentoEscolha", "getRequerimentos");
		assertTrue(column(oferta, "CD_REQUERIMENTO").contains(tipo));
		// Choosing the kind puts it in the wizard, so the documents step lists its required
		// document.
		ana.ajax("PedidoRequerimentoEscolha", "addRequerimento", "codeRequerimento", tipo, "valorRequerimento", "5.00");
		assertEquals("Horário atual", column(ana.ajax("PedidoRequerimentoDocumentos", "docsRequerimento"), "tableRequerimentoDocs_descDocumento"));

		// Replacing type 9001 with 9002 on the availability removes the kind from this student's
		// offer.
		helena.ajax(STAGE, "delTiposRequerimentosDisp", "idToDelete", "9001");
		helena.ajax(STAGE, "addTiposRequerimentosDisp", "idToAdd", "9002");
		assertFalse(column(as("ana").ajax("PedidoRequerimentoEscolha", "getRequerimentos"), "CD_REQUERIMENTO").contains(tipo));
	}
}
