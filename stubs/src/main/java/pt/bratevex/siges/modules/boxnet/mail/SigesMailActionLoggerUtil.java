/*
 * Stand-in for outside code (the SIGES student-records platform, not available): builds mails with their log context.
 */
package pt.bratevex.siges.modules.boxnet.mail;

import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;

/**
 * Mails to individuals and employees, logged with the application and alert that sent them.
 */
public final class SigesMailActionLoggerUtil {

	private SigesMailActionLoggerUtil() {
	}

	public static MailAction buildNetpaMailAction(Long idIndividuo, String applicationId, String alertName, String subject, String to, String body,
			MailType type) {
		MailAction mail = new MailAction(to, subject, body, type);
		mail.getLogContext().put("idIndividuo", idIndividuo);
		mail.getLogContext().put("application", applicationId);
		mail.getLogContext().put("alert", alertName);
		return mail;
	}

	public static MailAction buildNetpaMailActionFuncionario(Long idIndividuo, Long codeFuncionario, String applicationId, String alertName,
			String subject, String to, String body, MailType type) {
		MailAction mail = buildNetpaMailAction(idIndividuo, applicationId, alertName, subject, to, body, type);
		mail.getLogContext().put("codeFuncionario", codeFuncionario);
		return mail;
	}
}
