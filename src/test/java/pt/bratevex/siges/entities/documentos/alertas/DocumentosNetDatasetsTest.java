/*
 * Fetches documents through the doc endpoint with a hash made by the notification class's
 * encrypter. "requisicao:<number>" yields a zip of that request's documents, a bare id yields that
 * document, and a hash that does not decrypt is answered with 403.
 */
package pt.bratevex.siges.entities.documentos.alertas;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import pt.bratevex.siges.entities.documentos.HostTest;

/**
 * Documents served by an encrypted hash.
 */
public class DocumentosNetDatasetsTest extends HostTest {

	private static HttpResponse<byte[]> get(String text) throws Exception {
		// Uses the same encrypter as the notification, so the hash is one the endpoint can
		// decrypt.
		return host.client().doc("DocumentosNetDatasets", "documentRequested", "docHash", NotificacaoMudancaSituacaoRequisicao.getEncrypter().encrypt(text));
	}

	@Test
	public void requestHashAnswersTheZipOfItsDocuments() throws Exception {
		HttpResponse<byte[]> zip = get("requisicao:300");
		assertEquals("application/zip", zip.headers().firstValue("Content-Type").get());
		try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			assertEquals("Certidão.pdf", entries.getNextEntry().getName());
		}
	}

	@Test
	public void documentHashAnswersTheDocumentAndABadHashIsRefused() throws Exception {
		// ISO-8859-1 maps each byte to one character, so the comparison checks the exact bytes.
		assertEquals("%PDF-1.4\n%EOF\n", new String(get("900").body(), "ISO-8859-1"));
		assertEquals(403, host.client().doc("DocumentosNetDatasets", "documentRequested", "docHash", "not-a-hash").statusCode());
	}
}
