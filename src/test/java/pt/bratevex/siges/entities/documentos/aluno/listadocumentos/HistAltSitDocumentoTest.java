/*
 * Checks the situation-history grid of one document request. One student opens request 300 and
 * reads its history rows. Another student asks for the same request's grid and must get none.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The history of a request's situations.
 */
public class HistAltSitDocumentoTest extends HostTest {

	@Test
	public void historyGridListsTheChangesWithWhoMadeThem() throws Exception {
		TestHost.Client ana = as("ana");
		ana.page("HistAltSitDocumento", "numberRequisicao", "300");
		// The grid call passes no request number, so it relies on the page call above having
		// opened request 300.
		Map<String, Object> grid = ana.ajax("HistAltSitDocumento", "histAltSitDoc");
		assertEquals("Aguarda emissão,Concluído", column(grid, "tableSituacaoRequisicaoByCdSitNova_descricao"));
		assertEquals("Aluno: Ana Maria Silva,Funcionário: Carla Dias", column(grid, "nomeCalc"));
	}

	@Test
	public void historyOfAnotherStudentsRequestIsEmpty() throws Exception {
		assertEquals(0L, ((Number) as("bruno").ajax("HistAltSitDocumento", "histAltSitDoc", "numberRequisicao", "300").get("total")).longValue());
	}
}
