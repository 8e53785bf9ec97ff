/*
 * Tests petition management by an employee in name order. Tests b and c change situations that the
 * listing in d then prints. It covers the grid with its filters and combos, flow actions through
 * REST PUT, and granting and refusing through multipart forms with an uploaded file. It ends with
 * the printed listing read back as PDF text. Helpers reduce answers to comparable strings: joined
 * id columns, success:message pairs and long values from SQL. Test c also attaches a handler to
 * the DIF logger to catch the event message written during the grant.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * An employee manages petitions: the grid and its filters and combos, the actions through the flow,
 * granting and refusing with their documents, and the printed listing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@HostTest.Data({ "data/requerimentos.sql", "data/gestaorequerimentos.sql" })
public class GestaoRequerimentosTest extends HostTest {

	private static final String STAGE = "GestaoRequerimentos";

	// A small byte body beginning with the PDF header, uploaded wherever a file is attached.
	private static final byte[] PDF = "%PDF-1.4 despacho".getBytes(StandardCharsets.UTF_8);

	/** The petitions of the grid, for a new session of Paula with the filters given. */
	private static String grid(String... filters) throws Exception {
		// Opens a fresh client per call and joins the id column, so row order is compared too.
		return column(as("func8001").ajax(STAGE, "requerimentos", filters), "id");
	}

	// Turns any numeric result into a long so assertions can use long literals whatever numeric
	// type the query returns.
	private static Object sqlValue(String query) throws Exception {
		Object value = sql(query);
		return value instanceof Number ? ((Number) value).longValue() : value;
	}

	// Folds success and message into one string: true:null when accepted, false and the message
	// text when refused.
	private static String put(TestHost.Client client, String body) throws Exception {
		Map<String, Object> answer = client.rest("PUT", STAGE, "requerimentos", body);
		return answer.get("success") + ":" + answer.get("message");
	}

	// Asserts the content type before extracting the text of page one.
	private static String listing(String... filters) throws Exception {
		HttpResponse<byte[]> pdf = as("func8001").doc(STAGE, "imprimirListagemRequerimentos", filters);
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		return new PdfTextExtractor(new PdfReader(pdf.body())).getTextFromPage(1);
	}

	@Test
	public void a_gridAnswersWithEveryFilterAndTheCombos() throws Exception {
		TestHost.Client paula = as("func8001");
		Map<String, Object> values = map(paula.page(STAGE).get("values"));
		// The page offers seven situation options and five profile options.
		assertEquals(7, ((Object[]) values.get("opcoesFiltroSituacoes")).length);
		assertEquals(5, ((Object[]) values.get("opcoesFiltroPerfil")).length);

		// Type T lists six petitions. The rows read below come from this answer.
		Map<String, Object> todos = paula.ajax(STAGE, "requerimentos", "filtroFuncionarioTipo", "T");
		assertEquals("8101,8100,5102,5101,5103,5100", column(todos, "id"));
		// The first row checks requester, current state, institution and profile. The third row,
		// further down, checks course, curricular year and enrolment date.
		Map<String, Object> teresa = map(rows(todos)[0]);
		assertEquals("Teresa Gomes (5000)|Em processamento|ES|Docente", teresa.get("infoRequerenteCalc") + "|" + teresa.get("selecaoAtualCalc") + "|"
				+ teresa.get("instituicaoCalcField") + "|" + teresa.get("perfilCalc"));
		// The action markup of 8101 offers the grant call.
		assertTrue(teresa.get("accaoCalc").toString().contains("efectuarOperacaoDeferir('8101'"));
		Map<String, Object> ana = map(rows(todos)[2]);
		assertEquals("(10) Informática|2|15/09/2026", ana.get("codeCurso") + "|" + ana.get("codeASCur") + "|" + ana.get("dateMatric"));

		// With no filter at all, the grid lists only 8101 and 8100.
		assertEquals("8101,8100", grid());
		assertEquals("5102,5101,5103,5100", grid("filtroFuncionarioTipo", "V"));
		assertEquals("5101,5103,5100", grid("filtroFuncionarioTipo", "PT"));
		assertEquals("8101,8100", grid("filtroFuncionarioTipo", "T", "filtroNomeFuncionario", "Paula"));
		// filtroPerfil picks the requester profile and filtroCodePerfil the requester code within
		// that profile.
		assertEquals("8101,8100", grid("filtroFuncionarioTipo", "T", "filtroPerfil", "D", "filtroCodePerfil", "5000"));
		assertEquals("5103", grid("filtroFuncionarioTipo", "T", "filtroPerfil", "A", "filtroCodePerfil", "1002"));
		assertEquals("8101,5101", grid("filtroFuncionarioTipo", "T", "filtroTipoSituacao", "S", "filtroSituacao", "3"));
		// Date type E with the range 01-12-2026 to 05-12-2026 selects three petitions.
		assertEquals("5101,5103,5100", grid("filtroFuncionarioTipo", "T", "filtroTipoData", "E", "filtroDataDe", "01-12-2026", "filtroDataAte", "05-12-2026"));
		assertEquals("5103", grid("filtroFuncionarioTipo", "T", "filtroDescRequerimento", "Revis", "filtroRequerente", "Bruno"));
		assertEquals("5102", grid("filtroFuncionarioTipo", "T", "filtroPerfil", "A", "filtroCurso", "10", "filtroCiclo", "1"));
		assertEquals("5102,5101,5100", grid("filtroFuncionarioTipo", "T", "filtroPerfil", "A", "filtroAnoLetivo", "202627", "filtroAnoCurricular", "2",
				"filtroDataMatricula", "15-09-2026"));
		assertEquals("8101,8100,5102,5101,5103,5100", grid("filtroFuncionarioTipo", "T", "filtroInstituicao", "1"));
		assertEquals("5101", grid("filtroFuncionarioTipo", "T", "filtroIdRequerimento", "5101"));

		// Combo events are compared by their key column.
		assertEquals("0,1,2,3", column(paula.ajax(STAGE, "ciclos"), "key"));
		// The course combo is narrowed by the degree key taken from the degree combo.
		assertEquals("10", column(paula.ajax(STAGE, "cursos", "filtrograucurso", "8001"), "key"));
		assertEquals("8001", column(paula.ajax(STAGE, "graus"), "key"));
		assertEquals("202627", column(paula.ajax(STAGE, "opcoesAnosLetivos"), "key"));
	}

	@Test
	public void b_actionsRunThroughTheFlowAndProcessingWaitsForTheMandatoryDocument() throws Exception {
		TestHost.Client paula = as("func8001");
		// Attaches a file to petition 5100 first. The processar call below, with an observation,
		// links that file to the observation, as the SQL further down asserts.
		paula.upload("ajax?stage=" + STAGE + "&_event=adicionarDocObsForm", "docObsEntry", "nota.pdf", PDF, "idRequerimentoDocumentoObsUpload", "5100");
		assertEquals("true:null", put(paula, "{\"id\":\"5103\",\"operacao\":\"tomarPosse\"}"));
		assertEquals("true:null", put(paula, "{\"id\":\"5100\",\"operacao\":\"processar\",\"observacao\":\"Em análise\",\"publico\":\"S\"}"));
		assertEquals("true:null", put(paula, "{\"id\":\"5103\",\"operacao\":\"invalidar\",\"observacao\":\"Falta a prova\",\"publico\":\"S\"}"));
		// Petition 8100 still has an undelivered mandatory document, so processar is refused and
		// it stays in situation 1.
		assertEquals("false:O requerimento tem documentos obrigatórios por entregar.", put(paula, "{\"id\":\"8100\",\"operacao\":\"processar\"}"));

		// Situations are read in id order: 5100 at 3, 5103 at 4 and 8100 still at 1.
		assertEquals("3,4,1", sqlValue("select listagg(cd_situacao, ',') within group (order by id_requerimento) from requerimento"
				+ " where id_requerimento in (5100, 5103, 8100)"));
		assertEquals(8001L, sqlValue("select cd_funcionario from requerimento where id_requerimento = 5103"));
		// Two history rows by employee 8001, one for each accepted transition.
		assertEquals(2L, sqlValue("select count(*) from hist_alt_sit_req where cd_funcionario = 8001"
				+ " and (id_requerimento = 5100 and cd_sit_nova = 3 or id_requerimento = 5103 and cd_sit_nova = 4)"));
		assertEquals("nota.pdf", sqlValue("select d.file_name from requerimento_obs o join dif_documentos d on d.id = o.id_documento"
				+ " where o.id_requerimento = 5100 and o.observacao = 'Em análise'"));
		assertEquals("Falta a prova", sqlValue("select observacao from requerimento_obs where id_requerimento = 5103"));
	}

	@Test
	public void c_grantsAndRefusesWithTheirDocuments() throws Exception {
		TestHost.Client paula = as("func8001");
		// Collects messages of the DIF logger while the grant form runs.
		List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Added just before the grant and removed right after it, so only that submission's
		// messages are kept.
		Logger.getLogger("DIF").addHandler(handler);
		// Multipart submit of deferirForm with the file, an observation and publico on; petition
		// 8101 then moves to situation 5.
		paula.upload(STAGE, "docEntryDeferir", "deferimento.pdf", PDF, "_formsubmitted", "deferirForm", "idRequerimentoDeferir", "8101",
				"observacaoDeferir", "Creditadas 30 ECTS", "publicoDeferir", "on");
		assertEquals(5L, sqlValue("select cd_situacao from requerimento where id_requerimento = 8101"));
		Logger.getLogger("DIF").removeHandler(handler);
		assertTrue(log.contains("Event DEFERIR_REQUERIMENTO of 8101 by func8001"));
		assertEquals("deferimento.pdf", sqlValue("select d.file_name from requerimento_obs o join dif_documentos d on d.id = o.id_documento"
				+ " where o.id_requerimento = 8101"));

		// The refusal form uses other field names and sends no publico field. Petition 5101 moves
		// to 6, and its text observation, stored with N, sits apart from the observation row
		// holding the file.
		paula.upload(STAGE, "docEntry", "indeferimento.pdf", PDF, "_formsubmitted", "indeferirForm", "idRequerimentoIndeferir", "5101",
				"observacaoIndeferir", "Fora de prazo");
		assertEquals(6L, sqlValue("select cd_situacao from requerimento where id_requerimento = 5101"));
		assertEquals("Fora de prazo,N|indeferimento.pdf", sqlValue("select listagg(o.observacao || ',' || o.publico, ';') from requerimento_obs o"
				+ " where o.id_requerimento = 5101 and o.id_documento is null") + "|" + sqlValue("select d.file_name from requerimento_obs o"
				+ " join dif_documentos d on d.id = o.id_documento where o.id_requerimento = 5101"));
	}

	@Test
	public void d_printsTheListingOfTheFilteredPetitions() throws Exception {
		// Without filters, the listing totals 5 and shows 5100 and 8101 in the states left by
		// tests b and c.
		String proprios = listing();
		assertTrue(proprios, proprios.contains("5100 | 01/12/2026 | Revisão de prova | Ana Silva (A) | Em processamento")
				&& proprios.contains("8101 | 11/12/2026 | Creditação de competências | Teresa Gomes (D) | Deferido") && proprios.contains("Total: 5"));
		// The same filters the grid takes narrow the listing to two petitions.
		String docentes = listing("filtroFuncionarioTipo", "T", "filtroNomeFuncionario", "Paula", "filtroPerfil", "D", "filtroCodePerfil", "5000");
		assertTrue(docentes, docentes.contains("8100 | 10/12/2026") && docentes.contains("Total: 2"));
	}
}
