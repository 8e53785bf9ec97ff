/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.mail;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A mail to send: to, subject, body, its type, and the context it is logged with.
 */
public class MailAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String to;

	private final String subject;

	private final String body;

	private final Map<String, Object> logContext = new LinkedHashMap<String, Object>();

	public MailAction(String to, String subject, String body, MailType type) {
		this.to = to;
		this.subject = subject;
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public Map<String, Object> getLogContext() {
		return logContext;
	}

	public String getSubject() {
		return subject;
	}

	public String getTo() {
		return to;
	}
}
