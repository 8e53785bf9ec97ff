/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

import java.io.Serializable;

/**
 * The value a push notification shows (a badge), and when it was taken.
 */
public class PushNotificationDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private long timestamp = System.currentTimeMillis();

	public long getTimestamp() {
		return timestamp;
	}

	public String getValue() {
		return value;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
