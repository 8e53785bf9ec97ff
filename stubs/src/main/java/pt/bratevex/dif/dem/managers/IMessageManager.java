/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.objects.messages.MessageList;

/**
 * The messages of applications and stages.
 */
public interface IMessageManager {

	MessageList getMessageList(IApplication application);
}
