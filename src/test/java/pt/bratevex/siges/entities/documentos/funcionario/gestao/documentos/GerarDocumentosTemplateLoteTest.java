/*
 * Checks the batch document-generation stage in two ways. Through the HTTP client, the page, the
 * polled worker event and the student-list event all answer a refusal, and the count of generated
 * rows for document 6101 does not change. Directly, a processor is run inside a worker with a
 * hand-built session, and the test checks the stored requisition, its situation and a PDF preview.
 * The two tests share only the loaded data set and the count query.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;
import pt.bratevex.siges.model.SIGESInstanceImpl;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

/**
 * Batch generation: refused from the start (no premium licence), the page and its events alike; the
 * processor behind the check, driven as the batch job drives it, generates a student's document.
 */
@HostTest.Data("data/gestaodocumentos.sql")
public class GerarDocumentosTemplateLoteTest extends HostTest {

	/**
	 * Alternating name and value pairs sent as request parameters: academic year, document 6101
	 * and the generated-document filter. The same pairs start the worker and ask for the student
	 * list.
	 */
	private static final String[] FILTROS = { "filtroCodeLectivo", "202627", "filtroDocumento", "6101", "filtroDocumentoGerado", "TODOS" };

	/**
	 * Counts requisition rows for document 6101. The count is compared before and after the
	 * refused calls to show nothing was generated.
	 */
	private static long geradas() throws Exception {
		return ((Number) sql("select count(*) from requisicao_documentos where cd_documento = 6101")).longValue();
	}

	@Test
	public void withoutAPremiumLicenceThePageRedirectsAndTheEventsAnswerTheRefusal() throws Exception {
		// Taken first so that the final comparison ignores rows already present in the loaded
		// data.
		long antes = geradas();
		TestHost.Client rosa = as("func6001");
		Map<String, Object> answer = rosa.page("GerarDocumentosTemplateLote");
		// The refused page answers a different stage, not the batch stage it was asked for.
		assertEquals("gestaodocumentos", answer.get("stage"));
		assertTrue(map(((Object[]) answer.get("messages"))[0]).get("description").toString().contains("versão premium"));
		// The first call carries the filters and starts the worker. Later calls omit them and only
		// poll its state.
		Map<String, Object> worker = map(rosa.ajax("GerarDocumentosTemplateLote", "gerarDocumentosEmLote", FILTROS).get("result"));
		// Polls at most 100 times with 100 ms pauses, about ten seconds in all, and stops as soon
		// as the worker reports ended.
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(worker.get("ended")); i++) {
			Thread.sleep(100);
			worker = map(rosa.ajax("GerarDocumentosTemplateLote", "gerarDocumentosEmLote").get("result"));
		}
		assertEquals(Boolean.TRUE, worker.get("failed"));
		assertTrue(worker.get("actionDescription").toString().contains("versão premium"));
		// The student-list event also carries the refusal text somewhere in its raw answer.
		assertTrue(rosa.ajax("GerarDocumentosTemplateLote", "listaAlunosGerarDocumento", FILTROS).toString().contains("versão premium"));
		assertEquals(antes, geradas());
	}

	@Test
	public void behindTheCheckTheProcessorGeneratesTheStudentsDocument() throws Exception {
		// Built with a null argument so the processor runs against the instance directly rather
		// than through the stage event.
		SIGESInstanceImpl siges = new SIGESInstanceImpl(null);
		// In-memory session: attributes live in a map, the id is fixed and there is no user. It is
		// the only session the worker is given.
		IDIFSession session = new IDIFSession() {
			private final Map<String, Object> attributes = new HashMap<String, Object>();

			public void addAttribute(String name, Object value) {
				attributes.put(name, value);
			}

			public Object getAttribute(String name) {
				return attributes.get(name);
			}

			public String getSessionID() {
				return "lote";
			}

			public IDIFUser getUser() {
				return null;
			}
		};
		// The lambda builds a processor for document 6101 with the flow instance and runs it on
		// the single history row of student 6010. Checked exceptions are rethrown unchecked.
		GenericServerProcessWorker worker = GenericServerProcessWorker.getInstance((processo, parameters, language) -> {
			try {
				GeracaoAutomaticaDocumentoProcessor processor = new GeracaoAutomaticaDocumentoProcessor(siges, processo, 1L,
						siges.getDocumentos().getTableDocumentosDataSet().get("6101"), DocumentosFlow.getInstance(siges, null, null), null);
				processor.processRecord(siges.getCSE().getHistalunDataSet().query().equals("id.codeAluno", "6010").singleValue());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, session, "gerarDocumentosEmLoteWorker", null, false);
		// Failure flag and progress are joined into one string, so a mismatch shows all three. The
		// expected result is one record processed out of one, with no failure.
		assertEquals("false 1 of 1", worker.getResult().isFailed() + " " + worker.getResult().getCurrent() + " of " + worker.getResult().getTotal());
		// Expects situation 6 together with a digital document attached to the requisition.
		assertEquals(6L, ((Number) sql("select cd_situacao_requisicao from requisicao_documentos where cd_documento = 6101 and cd_aluno = 6010"
				+ " and id_documento_digital is not null")).longValue());
		// The stage's preview event, called with the same document, course, student and year, must
		// answer bytes whose first four are the PDF header.
		byte[] pdf = as("func6001").doc("GerarDocumentosTemplateLote", "preview", "codeDocumento", "6101", "codeCurso", "6010", "codeAluno", "6010",
				"codeLectivo", "202627").body();
		assertEquals("%PDF", new String(pdf, 0, 4));
	}
}
