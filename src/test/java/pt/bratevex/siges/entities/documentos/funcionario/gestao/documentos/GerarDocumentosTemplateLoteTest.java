package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.controller.impl.DIFContextImpl;
import pt.bratevex.dif.controller.impl.DIFRequestImpl;
import pt.bratevex.dif.controller.impl.DIFSessionImpl;
import pt.bratevex.dif.controller.impl.StageInjector;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.siges.entities.documentos.HostTest;

/**
 * Batch generation: refused from the start (no premium licence); the code behind the check, called
 * directly, generates each student's document through the server-process worker.
 */
@HostTest.Data("data/gestaodocumentos.sql")
public class GerarDocumentosTemplateLoteTest extends HostTest {

	@Test
	public void fromTheStartThePageRedirectsToTheManagementForWantOfAPremiumLicence() throws Exception {
		Map<String, Object> answer = as("func6001").page("GerarDocumentosTemplateLote");
		assertEquals("gestaodocumentos", answer.get("stage"));
		assertEquals("gerardocumentostemplatelote", answer.get("redirectedFrom"));
		assertTrue(map(((Object[]) answer.get("messages"))[0]).get("description").toString().contains("versão premium"));
	}

	@Test
	public void behindTheCheckTheWorkerGeneratesEachStudentsDocumentAndThePreviewServesIt() throws Exception {
		DIFSessionImpl session = DIFSessionImpl.detached();
		session.setUser(DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser("func6001"));
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		for (String[] parameter : new String[][] { { "filtroCodeLectivo", "202627" }, { "filtroDocumento", "6101" }, { "filtroDocumentoGerado", "TODOS" },
				{ "filtroTipoInscricao", "TODOS" }, { "codeDocumento", "6101" }, { "codeCurso", "6010" }, { "codeAluno", "6010" }, { "codeLectivo", "202627" } })
			parameters.put(parameter[0], parameter[1]);
		DIFContextImpl context = new DIFContextImpl(session, new DIFRequestImpl(parameters, RESTAction.GET, null), "gerardocumentostemplatelote");
		try {
			GerarDocumentosTemplateLote stage = (GerarDocumentosTemplateLote) StageInjector.create(GerarDocumentosTemplateLote.class,
					"gerardocumentostemplatelote", context, null);
			assertEquals("[{key=6101, value=Declaração de inscrição}]", map(stage.getDocumentosPossiveisGeracaoLote().getResponse(context)).get("result").toString());
			assertEquals("[{key=6010, value=Gestão (6010)}]", map(stage.getCursos().getResponse(context)).get("result").toString());
			stage.gerarDocumentosEmLote();
			((GenericServerProcessWorker) session.getAttribute("gerarDocumentosEmLoteWorker")).waitForEnd();
			ServerProcessResult result = stage.gerarDocumentosEmLote();
			assertEquals("3 of 3", result.getProps().get("atualizadas") + " of " + result.getProps().get("total"));
			assertEquals(null, session.getAttribute("gerarDocumentosEmLoteWorker"));
			assertEquals(3L, ((Number) sql("select count(*) from requisicao_documentos where cd_documento = 6101 and cd_situacao_requisicao = 6"
					+ " and id_documento_digital is not null")).longValue());
			List<?> grid = (List<?>) map(stage.getAlunos().getResponse(context)).get("result");
			assertEquals(3, grid.size());
			assertTrue(map(grid.get(0)).get("actionsCalc").toString().contains("_event=preview"));
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			stage.preview().writeData(pdf);
			assertTrue(pdf.toString("ISO-8859-1").startsWith("%PDF"));
		} finally {
			HibernateUtil.closeSession(true);
		}
	}
}
