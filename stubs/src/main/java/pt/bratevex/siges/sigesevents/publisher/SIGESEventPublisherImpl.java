/*
 * Stand-in for outside code (the SIGES student-records platform, not available): a plain event publisher that logs the events it is given.
 */
package pt.bratevex.siges.sigesevents.publisher;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Logs each published event.
 */
public class SIGESEventPublisherImpl implements IEventPublisher {

	@Override
	public void publishEvent(String category, String entityId, String userId, boolean asynchronous) {
		DIFLogger.getLogger().info("Event " + category + " of " + entityId + " by " + userId);
	}
}
