/*
 * Checks the history stage of a petition. Opened for petition 5102, its grid lists each situation
 * change with its code, author and formatted date. PUT and DELETE sent to that grid leave the
 * stored history rows unchanged.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The history of a petition's situation, with who changed it.
 */
@HostTest.Data({ "data/requerimentos.sql", "data/gestaorequerimentos.sql" })
public class HistAltSitGestaoRequerimentoTest extends HostTest {

	@Test
	public void historyListsTheChangesAndWhoMadeThem() throws Exception {
		TestHost.Client paula = as("func8001");
		paula.page("HistAltSitGestaoRequerimento", "idRequerimento", "5102");
		Map<String, Object> grid = paula.ajax("HistAltSitGestaoRequerimento", "histAltSitReq");
		// Two changes, to situation 1 and then 4, listed in the order of their dates.
		assertEquals("1,4", column(grid, "tableRequerimentoSitByCdSitNova_codeSituacao"));
		assertEquals("Aluno: Ana Maria Silva,Funcionário: Carla Dias", column(grid, "nomeCalc"));
		assertEquals("08-12-2026 10:00,09-12-2026 09:00", column(grid, "dataCalc"));
	}

	@Test
	public void theGridChangesNoHistoryRow() throws Exception {
		TestHost.Client paula = as("func8001");
		paula.page("HistAltSitGestaoRequerimento", "idRequerimento", "5102");
		// Tries to change one row's situation and to delete another. Afterwards both rows exist
		// with their original situations.
		paula.rest("PUT", "HistAltSitGestaoRequerimento", "histAltSitReq", "{\"id\":\"5100\",\"tableRequerimentoSitByCdSitNova.codeSituacao\":\"4\"}");
		paula.rest("DELETE", "HistAltSitGestaoRequerimento", "histAltSitReq", "{\"id\":\"5101\"}");
		assertEquals("5100:1,5101:4", sql("select listagg(id || ':' || cd_sit_nova, ',') within group (order by id) from hist_alt_sit_req"
				+ " where id_requerimento = 5102"));
	}
}
