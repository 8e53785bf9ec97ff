/*
 * Stand-in for the DIF framework (host program, not available): the host's settings, Java system
 * properties with defaults.
 */
package pt.bratevex.dif.startup;

import java.io.File;

/**
 * documentosnet.port (8080), documentosnet.data.dir (./data), documentosnet.db.url (an H2 file in
 * the data folder), documentosnet.users.file (users.properties in the data folder),
 * documentosnet.data.file (none; several files separated by commas), documentosnet.base.url
 * (http://127.0.0.1:port/).
 */
public final class Settings {

	private Settings() {
	}

	public static String baseURL() {
		return System.getProperty("documentosnet.base.url", "http://127.0.0.1:" + port() + "/");
	}

	public static File dataFolder() {
		File folder = new File(System.getProperty("documentosnet.data.dir", "data"));
		folder.mkdirs();
		return folder;
	}

	public static String dataFile() {
		return System.getProperty("documentosnet.data.file");
	}

	public static String databaseURL() {
		return System.getProperty("documentosnet.db.url",
				"jdbc:h2:file:" + new File(dataFolder(), "documentosnet").getAbsolutePath() + ";MODE=Oracle");
	}

	public static int port() {
		return Integer.parseInt(System.getProperty("documentosnet.port", "8080"));
	}

	public static File usersFile() {
		return new File(System.getProperty("documentosnet.users.file", new File(dataFolder(), "users.properties").getPath()));
	}
}
