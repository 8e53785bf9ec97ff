/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the mail pool. It sends nothing; each queued mail is written
 * to the outbox (a file in the data folder, documentosnet.outbox.file) for a try or a
 * test to read.
 */
package pt.bratevex.siges.entities.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import pt.bratevex.dif.startup.Settings;
import pt.bratevex.dif.utils.mail.MailAction;

/**
 * Queues mails to the outbox.
 */
public class BulkMailPersistentPool {

	private static final BulkMailPersistentPool POOL = new BulkMailPersistentPool();

	public static BulkMailPersistentPool getPool() {
		return POOL;
	}

	public void addAction(MailAction mail) throws IOException {
		File file = new File(System.getProperty("documentosnet.outbox.file", new File(Settings.dataFolder(), "outbox.txt").getPath()));
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write("To: " + mail.getTo() + "\nSubject: " + mail.getSubject() + "\n\n" + mail.getBody() + "\n----\n");
		}
	}
}
