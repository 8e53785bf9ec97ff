/*
 * The methods run in name order over one host and database, which the class rule starts once for
 * the class. a lists the petitions before b cancels 5100 and before c moves 5102 from situation 4
 * back to 1. Requester "ana" owns 5100 to 5102 and "bruno" owns 5103.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * A requester follows their petitions: the list and its filters, cancelling, the detail with the
 * resubmission of an invalid petition, and its history.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@HostTest.Data({ "data/requerimentos.sql" })
public class ConsultaRequerimentosTest extends HostTest {

	// Joins the grid's idRequerimento values in the order they are answered, for example
	// "5102,5101,5100".
	private static String grid(TestHost.Client client, String... filters) throws Exception {
		return column(client.ajax("ConsultaRequerimentos", "requerimentos", filters), "idRequerimento");
	}

	// Reads the situation straight from the table, so each check does not depend on what the page
	// shows.
	private static long situacao(int idRequerimento) throws Exception {
		return ((Number) sql("select cd_situacao from requerimento where id_requerimento = " + idRequerimento)).longValue();
	}

	@Test
	public void a_listsTheRequestersOwnPetitionsWithTheFilters() throws Exception {
		TestHost.Client ana = as("ana");
		// The search page offers seven situations to filter by.
		assertEquals(7, ((Object[]) map(ana.page("ConsultaRequerimentos").get("values")).get("opcoesFiltroSituacoes")).length);
		// Each requester sees only their own petitions, with the highest id first.
		assertEquals("5102,5101,5100", grid(ana));
		// "S" filters by a single situation; situation 3 matches only 5101.
		assertEquals("5101", grid(ana, "filtroTipoSituacao", "S", "filtroSituacao", "3"));
		// "T" with date type "E" filters by a date range, and this range keeps 5102 and 5101.
		assertEquals("5102,5101", grid(ana, "filtroTipoSituacao", "T", "filtroTipoData", "E", "filtroDataDe", "04-12-2026", "filtroDataAte", "09-12-2026"));
		assertEquals("5103", grid(as("bruno")));
	}

	@Test
	public void b_cancelsWhenAllowedElseAnswersWhy() throws Exception {
		TestHost.Client ana = as("ana");
		String grid = "requerimentos";
		// Cancelling 5100 moves it from situation 1 to 7 and writes exactly one history row for
		// that change.
		assertEquals(Boolean.TRUE, ana.rest("PUT", "ConsultaRequerimentos", grid, "{\"id\":\"5100\",\"operacao\":\"cancelar\"}").get("success"));
		assertEquals(7L, situacao(5100));
		assertEquals(1L, ((Number) sql("select count(*) from hist_alt_sit_req where id_requerimento = 5100 and cd_sit_ant = 1 and cd_sit_nova = 7")).longValue());
		// 5101, in situation 3, may not be cancelled: the answer carries the reason, and the
		// situation stays 3.
		Map<String, Object> recusa = ana.rest("PUT", "ConsultaRequerimentos", grid, "{\"id\":\"5101\",\"operacao\":\"cancelar\"}");
		assertEquals(Boolean.FALSE, recusa.get("success"));
		assertEquals("O requerimento não pode ser cancelado na situação atual.", recusa.get("message"));
		assertEquals(3L, situacao(5101));
	}

	@Test
	public void c_resubmitsAnInvalidPetitionOnceItsMandatoryDocumentIsDelivered() throws Exception {
		TestHost.Client ana = as("ana");
		// 5102, in situation 4, is flagged invalid, and its observation names the missing
		// document.
		assertEquals(Boolean.TRUE, map(ana.page("DetalheRequerimento", "idRequerimento", "5102").get("values")).get("requerimentoInvalido"));
		assertEquals("Falta o certificado de habilitações", column(ana.ajax("DetalheRequerimento", "requerimentoObs"), "observacao"));
		// Resubmitting before the mandatory document is delivered is refused, and the petition
		// stays in 4.
		Map<String, Object> recusa = ana.page("DetalheRequerimento", "_formsubmitted", "ressubmeterRequerimentoForm", "motivo", "Junto o certificado");
		assertEquals("Não foi possível ressubmeter o requerimento.", map(((Object[]) recusa.get("messages"))[0]).get("title"));
		assertEquals(4L, situacao(5102));

		// The upload names the petition's document row 5100, and the stored file name is checked
		// through that row's document.
		ana.upload("DetalheRequerimento", "docEntry", "certificado.pdf", "%PDF-1.4 certificado".getBytes(StandardCharsets.UTF_8), "_formsubmitted",
				"documentUpload", "action", "ADD", "idReqtoDocs", "5100");
		assertEquals("certificado.pdf", sql("select d.file_name from requerimento_docs r join dif_documentos d on d.id = r.id_documento where r.id_reqto_docs = 5100"));
		// Once the document exists, the same resubmission moves 5102 to 1 and stores the motive.
		ana.page("DetalheRequerimento", "_formsubmitted", "ressubmeterRequerimentoForm", "motivo", "Junto o certificado");
		assertEquals(1L, situacao(5102));
		assertEquals("Junto o certificado", sql("select motivo from requerimento where id_requerimento = 5102"));

		ana.page("HistAltSitRequerimento", "idRequerimento", "5102");
		// The history of new situations reads 1, 4, 1, ending with the resubmission.
		assertEquals("1,4,1", column(ana.ajax("HistAltSitRequerimento", "histAltSitReq"), "tableRequerimentoSitByCdSitNova_codeSituacao"));
	}

	@Test
	public void d_theGridsOfThePetitionOnlyList() throws Exception {
		TestHost.Client ana = as("ana");
		ana.page("DetalheRequerimento", "idRequerimento", "5102");
		// Deletes sent through the detail and history grids change nothing: every row is still
		// counted once below.
		ana.rest("DELETE", "DetalheRequerimento", "requerimentoObs", "{\"id\":\"5100\"}");
		ana.rest("DELETE", "DetalheRequerimento", "requerimentoDocs", "{\"id\":\"5101\"}");
		ana.page("HistAltSitRequerimento", "idRequerimento", "5102");
		ana.rest("DELETE", "HistAltSitRequerimento", "histAltSitReq", "{\"id\":\"5100\"}");
		assertEquals(1L, ((Number) sql("select count(*) from requerimento_obs where id_reqto_obs = 5100")).longValue());
		assertEquals(1L, ((Number) sql("select count(*) from requerimento_docs where id_reqto_docs = 5101")).longValue());
		assertEquals(1L, ((Number) sql("select count(*) from hist_alt_sit_req where id = 5100")).longValue());
	}

	@Test
	public void e_anUnknownOperationIsRefused() throws Exception {
		// An operation other than cancelling is refused without an error entry, and 5103 stays in
		// situation 1.
		Map<String, Object> recusa = as("bruno").rest("PUT", "ConsultaRequerimentos", "requerimentos", "{\"id\":\"5103\",\"operacao\":\"validar\"}");
		assertEquals(Boolean.FALSE, recusa.get("success"));
		assertNull(recusa.get("error"));
		assertEquals(1L, situacao(5103));
	}
}
