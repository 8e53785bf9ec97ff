/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.events.api;

import pt.bratevex.dif.events.exceptions.EventException;

/**
 * Publishes business events.
 */
public interface IEventPublisher {

	void publishEvent(String category, String entityId, String userId, boolean asynchronous) throws EventException;
}
