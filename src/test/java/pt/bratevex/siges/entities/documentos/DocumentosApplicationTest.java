/*
 * Starts the program twice over one data folder and one in-memory database. The first start must
 * set the groups' parents, create a group and record the migration flag in the configuration file.
 * The second start must leave that file as it found it.
 */
package pt.bratevex.siges.entities.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * The start: the application's @Init re-parents its groups and runs the signature migration once.
 */
public class DocumentosApplicationTest {

	@Test
	public void startReparentsGroupsAndMigratesOnce() throws Exception {
		File folder = Files.createTempDirectory("documentosnet").toFile();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the first host stops,
		// so the second start sees the data of the first.
		String database = "jdbc:h2:mem:start;MODE=Oracle;DB_CLOSE_DELAY=-1";
		File configuration = new File(folder, "DocumentosConfiguration.properties");
		// No data resources are passed, so the data-file property is cleared and only start-up
		// itself fills the database.
		try (TestHost host = TestHost.start("data/users.properties", new String[0], folder, database)) {
			IIdentityManager identity = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
			assertEquals("execucao_pedidos_documentos", identity.getGroup("supervisao_documentos").getParentGroupID());
			assertEquals("outro_grupo", identity.getGroup("certificacao_documentos").getParentGroupID());
			assertNotNull(identity.getGroup("gestao_requerimentos"));
			assertTrue(new String(Files.readAllBytes(configuration.toPath()), "UTF-8").contains("migracaoAssinaturaInstitucional=true"));
		}
		// A marker is appended to the configuration file. If the second start rewrote the file,
		// the marker would no longer be last, so this shows the migration is not run again.
		try (FileWriter out = new FileWriter(configuration, true)) {
			out.write("# kept\n");
		}
		try (TestHost host = TestHost.start("data/users.properties", new String[0], folder, database)) {
			assertTrue(new String(Files.readAllBytes(configuration.toPath()), "UTF-8").endsWith("# kept\n"));
		}
	}
}
