/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.managers.impl;

import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

/**
 * An application's messages, in the default language, from the file beside its class.
 */
public class MessageManagerImpl implements IMessageManager {

	@Override
	public MessageList getMessageList(IApplication application) {
		MessageList list = new MessageList();
		list.addMessages(DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage(), Messages.of(application.getApplicationClass()));
		return list;
	}
}
