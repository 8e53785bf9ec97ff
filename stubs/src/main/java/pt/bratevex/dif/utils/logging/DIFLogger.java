/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host's log.
 */
public final class DIFLogger {

	private static final DIFLogger INSTANCE = new DIFLogger();

	private final Logger logger = Logger.getLogger("DIF");

	private DIFLogger() {
	}

	public static DIFLogger getLogger() {
		return INSTANCE;
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}

	public void info(String message) {
		logger.log(Level.INFO, message);
	}

	public void warn(String message) {
		logger.log(Level.WARNING, message);
	}
}
