/*
 * Checks the staff history stage of a requisition's situations. Opened with a requisition number,
 * its grid lists each change with the new situation and who made it. Opened without one, it
 * redirects to the document management stage.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The staff's history of a request's situations.
 */
@HostTest.Data("data/gestaodocumentos.sql")
public class HistAltSitGestaoDocumentoTest extends HostTest {

	@Test
	public void historyGridListsTheChangesWithWhoMadeThem() throws Exception {
		TestHost.Client rosa = as("func6001");
		// The grid event below takes no requisition parameter, so it relies on this page call
		// coming first in the same client.
		rosa.page("HistAltSitGestaoDocumento", "numberRequisicao", "6310");
		Map<String, Object> grid = rosa.ajax("HistAltSitGestaoDocumento", "histAltSitDoc");
		assertEquals("Aguarda validação,Aguarda emissão", column(grid, "tableSituacaoRequisicaoByCdSitNova_descricao"));
		assertEquals("Aluno: Helena Sousa Rocha,Funcionário: Sérgio Lopes", column(grid, "nomeCalc"));
	}

	@Test
	public void withoutARequestItGoesBackToTheStaffsSearch() throws Exception {
		Map<String, Object> answer = as("func6001").page("HistAltSitGestaoDocumento");
		assertEquals("gestaodocumentos", answer.get("stage"));
		// redirectedFrom names the stage the client was sent back from.
		assertEquals("histaltsitgestaodocumento", answer.get("redirectedFrom"));
	}
}
