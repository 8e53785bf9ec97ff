/*
 * Stand-in for outside code (the SIGES student-records platform, not available): a plain event publisher that keeps the events it is given,
 * for a try or a test to read.
 */
package pt.bratevex.siges.sigesevents.publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Keeps each published event as "category:entity:user".
 */
public class SIGESEventPublisherImpl implements IEventPublisher {

	private static final List<String> PUBLISHED = Collections.synchronizedList(new ArrayList<String>());

	public static List<String> getPublishedEvents() {
		return PUBLISHED;
	}

	@Override
	public void publishEvent(String category, String entityId, String userId, boolean asynchronous) {
		PUBLISHED.add(category + ":" + entityId + ":" + userId);
		DIFLogger.getLogger().info("Event " + category + " of " + entityId + " by " + userId);
	}
}
