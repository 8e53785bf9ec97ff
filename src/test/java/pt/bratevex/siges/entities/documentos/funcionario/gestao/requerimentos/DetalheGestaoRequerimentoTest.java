/*
 * One test walks the petition detail stage in a single func8001 session on petition 8100. It reads
 * the petition's values and document grid, then adds a public and later an internal observation.
 * It sets the suspension flag, prints the PDF, and delegates first to 8002 and then, refused, to
 * 8001. Each change is read back with SQL.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The staff's detail of one petition: its documents and observations, a new observation, the
 * enrolment-suspension flag, the PDF and the delegation.
 */
@HostTest.Data({ "data/requerimentos.sql", "data/gestaorequerimentos.sql" })
public class DetalheGestaoRequerimentoTest extends HostTest {

	// Stage name shared by the page, AJAX and document calls.
	private static final String STAGE = "DetalheGestaoRequerimento";

	@Test
	public void detailTakesAnObservationTheSuspensionFlagAndADelegationAndPrints() throws Exception {
		TestHost.Client paula = as("func8001");
		Map<String, Object> values = map(paula.page(STAGE, "idRequerimento", "8100").get("values"));
		assertEquals(8100L, map(values.get("requerimento")).get("idRequerimento"));
		assertEquals(Boolean.TRUE, values.get("canDelegarRequerimento"));
		// Three columns from three separate calls are joined with colons. They describe one
		// document that is mandatory and not delivered.
		assertEquals("Certificado de habilitações:Sim:Não", column(paula.ajax(STAGE, "requerimentoDocs"), "descricaoCalc") + ":"
				+ column(paula.ajax(STAGE, "requerimentoDocs"), "obrigatorioCalc") + ":" + column(paula.ajax(STAGE, "requerimentoDocs"), "entregueCalc"));

		// With publicoNova set to true, the observation is stored as public and listed as Sim.
		assertEquals("success", paula.ajax(STAGE, "adicionarObservacao", "observacaoNova", "Pedir o certificado", "publicoNova", "true").get("result"));
		assertEquals("Pedir o certificado:Sim", column(paula.ajax(STAGE, "requerimentoObs"), "observacao") + ":"
				+ column(paula.ajax(STAGE, "requerimentoObs"), "publicoCalc"));

		// Submitting the form with no fields sets the flag to S and records user 8001 beside it.
		paula.page(STAGE, "_formsubmitted", "alterarSuspActoInscForm");
		assertEquals("S:8001", sql("select susp_act_insc || ':' || susp_act_insc_user from requerimento where id_requerimento = 8100"));
		// The text of the first PDF page must show the petition number, the requester and the
		// suspension now on.
		String pdf = new PdfTextExtractor(new PdfReader(paula.doc(STAGE, "imprimeDetalheRequerimento").body())).getTextFromPage(1);
		assertTrue(pdf, pdf.contains("Requerimento n.º 8100") && pdf.contains("Requerente: Teresa Maria Gomes (perfil D")
				&& pdf.contains("Suspensão dos atos de inscrição: Sim"));
		// Without publicoNova, the observation is stored with publico N.
		assertEquals("success", paula.ajax(STAGE, "adicionarObservacao", "observacaoNova", "Nota interna").get("result"));
		assertEquals("N", sql("select publico from requerimento_obs where id_requerimento = 8100 and observacao = 'Nota interna'"));

		// An empty errors map means delegation to 8002 was accepted, and the petition's employee
		// becomes 8002.
		assertEquals(0, map(paula.page(STAGE, "_formsubmitted", "dadosRequerimento", "codeFuncionarioDelegar", "8002").get("errors")).size());
		assertEquals(8002L, ((Number) sql("select cd_funcionario from requerimento where id_requerimento = 8100")).longValue());
		// Delegating again, to 8001, is refused with an error on the delegate field.
		Map<String, Object> recusa = paula.page(STAGE, "_formsubmitted", "dadosRequerimento", "codeFuncionarioDelegar", "8001");
		assertEquals("[Não pode delegar o requerimento n.º 8100.]", Arrays.toString((Object[]) map(recusa.get("errors")).get("codeFuncionarioDelegar")));
	}
}
