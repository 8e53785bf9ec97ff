/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

/**
 * A business failure, with a context of named values to log.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> exceptionContext = new LinkedHashMap<String, Object>();

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public BusinessException addToExceptionContext(Map<String, Object> values) {
		if (values != null)
			exceptionContext.putAll(values);
		return this;
	}

	public BusinessException addToExceptionContext(String name, Object value) {
		exceptionContext.put(name, value);
		return this;
	}

	public void log(LogLevel level) {
		String text = getMessage() + " " + exceptionContext.keySet();
		if (level == LogLevel.ERROR)
			DIFLogger.getLogger().error(text);
		else
			DIFLogger.getLogger().info(text);
	}
}
