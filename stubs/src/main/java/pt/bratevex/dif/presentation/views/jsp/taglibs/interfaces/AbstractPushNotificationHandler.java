/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.PushNotificationDefinition;

/**
 * Gives a push notification's value for a session; the value is kept in the session for the
 * handler's maximum age and taken anew after it.
 */
public abstract class AbstractPushNotificationHandler {

	protected abstract PushNotificationDefinition getCurrentValue(IDIFSession session, PushNotificationDefinition current);

	/** The session's value: the one kept while younger than the maximum age, else a new one. */
	public PushNotificationDefinition getNotification(IDIFSession session) {
		String key = "PUSH_NOTIFICATION:" + getClass().getName();
		PushNotificationDefinition kept = (PushNotificationDefinition) session.getAttribute(key);
		Long maxAge = getSessionMaxAgeInSeconds();
		if (kept != null && maxAge != null && System.currentTimeMillis() - kept.getTimestamp() < maxAge * 1000)
			return kept;
		PushNotificationDefinition value = getCurrentValue(session, kept);
		if (value != null) {
			value.setTimestamp(System.currentTimeMillis());
			session.addAttribute(key, value);
		}
		return value;
	}

	protected abstract Long getSessionMaxAgeInSeconds();
}
