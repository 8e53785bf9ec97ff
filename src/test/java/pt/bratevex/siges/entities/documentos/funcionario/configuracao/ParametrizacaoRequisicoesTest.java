/*
 * Saves and reloads the request parameters through the form, first for the general row. After the
 * test turns multi-institution mode on in the configuration file, it repeats this for one
 * institution. It then exercises the create, update and delete rules of the configuration grid.
 * shown turns a page answer into the days to expire and the cancellable situations, joined by a
 * bar.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;
import pt.bratevex.siges.entities.documentos.TestHost;

/**
 * The parameters of document requests: saved and loaded for the general row and, with several
 * institutions, for one institution; the grid's checks.
 */
@HostTest.Data({ "data/configuracao.sql" })
public class ParametrizacaoRequisicoesTest extends HostTest {

	private static final String STAGE = "ParametrizacaoRequisicoes";

	/** The parameters the page shows: days to expire and the situations that may be cancelled. */
	private static String shown(Map<String, Object> page) {
		// The cancellable list comes as comma-terminated codes. After a save it starts with a
		// space, as in " 2,", unlike the loaded "1,3,".
		return map(page.get("parameters")).get("parNrDiasExpira") + "|" + map(page.get("results")).get("estadosPermitemCancelar");
	}

	@Test
	public void parametersSavedAndLoadedForTheGeneralRowAndAnInstitution() throws Exception {
		TestHost.Client helena = as("func9001");
		assertEquals("30|1,3,", shown(helena.page(STAGE)));
		// Each checked situation is sent as situacaopermitecancelarN with the value on. Unchecked
		// ones are simply absent, so this save leaves only 2.
		helena.page(STAGE, "_formsubmitted", "parametrizacao", "gravarParametrizacao", "true", "parNrDiasExpira", "45", "situacaopermitecancelar2", "on");
		assertEquals("45| 2,", shown(helena.page(STAGE)));
		Map<String, Object> recusa = helena.page(STAGE, "_formsubmitted", "parametrizacao", "gravarParametrizacao", "true", "parNrDiasExpira", "150");
		// 150 is over the limit of 99, so the save is refused with an error on that field.
		assertEquals("O número de dias até expirar não pode ser superior a 99.", ((Object[]) map(recusa.get("errors")).get("parNrDiasExpira"))[0]);

		// Files.write replaces the whole properties file, turning multi-institution mode on for
		// the rest of the test.
		Files.write(new File(host.getDataFolder(), "NetpaConfiguration.properties").toPath(), "multiInstituicaoActiva=true".getBytes(StandardCharsets.UTF_8));
		helena.page(STAGE, "_formsubmitted", "parametrizacao", "gravarParametrizacao", "true", "codeInstituic", "9001", "parNrDiasExpira", "10",
				"situacaopermitecancelar3", "on");
		// Institution 9001 now has its own row. A load without codeInstituic still shows the
		// general row's 45 and 2.
		assertEquals("10| 3,", shown(helena.page(STAGE, "codeInstituic", "9001")));
		assertEquals("45| 2,", shown(helena.page(STAGE)));
		assertEquals("Configuração geral,Escola de Gestão (9001)", column(helena.ajax(STAGE, "getConfiguracoes"), "instituicaoCalc"));
	}

	@Test
	public void gridSavesOneRowPerInstitutionAndKeepsTheGeneralRow() throws Exception {
		TestHost.Client helena = as("func9001");
		// Creating a row for institution 1 answers its new id, which the PUT and DELETE below use.
		Map<String, Object> nova = helena.rest("POST", STAGE, "getConfiguracoes", "{\"tableInstituic_codeInstituic\":\"1\",\"numberDiasExpira\":\"20\"}");
		assertEquals(Boolean.TRUE, nova.get("success"));
		String id = String.valueOf(map(nova.get("result")).get("id"));
		// A second row for the same institution is refused.
		assertEquals("Já existe uma configuração para a instituição escolhida.",
				helena.rest("POST", STAGE, "getConfiguracoes", "{\"tableInstituic_codeInstituic\":\"1\"}").get("message"));
		assertEquals("O número de dias até expirar não pode ser superior a 99.",
				helena.rest("PUT", STAGE, "getConfiguracoes", "{\"id\":\"" + id + "\",\"numberDiasExpira\":\"100\"}").get("message"));
		// 99 is accepted where 100 was refused, so 99 is the upper bound.
		assertEquals(Boolean.TRUE, helena.rest("PUT", STAGE, "getConfiguracoes", "{\"id\":\"" + id + "\",\"numberDiasExpira\":\"99\"}").get("success"));
		// Row 1 is the general configuration and cannot be deleted.
		assertEquals("A configuração geral não pode ser apagada.", helena.rest("DELETE", STAGE, "getConfiguracoes", "{\"id\":\"1\"}").get("message"));
		assertEquals(Boolean.TRUE, helena.rest("DELETE", STAGE, "getConfiguracoes", "{\"id\":\"" + id + "\"}").get("success"));
		// Only id 1 remains, so the delete removed the new row and kept the general one.
		assertEquals("1", String.valueOf(sql("select listagg(id, ',') within group (order by id) from config_documentos where id in (1, " + id + ")")));
	}
}
