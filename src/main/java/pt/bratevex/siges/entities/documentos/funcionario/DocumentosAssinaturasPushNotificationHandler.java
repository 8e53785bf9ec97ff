/*
 * Supplies the current value of the push notification bound as "DocumentSignaturesTotals" from the
 * signature totals that AssinarDocumentos computes for the session user's preferences. The given
 * definition is reused, or a new one is created when none is passed. When the session holds no
 * preferences, or the totals lookup throws one of the listed exceptions, the definition is
 * returned with its value unchanged. The session max age is fixed at 60 seconds.
 */
package pt.bratevex.siges.entities.documentos.funcionario;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.AbstractPushNotificationHandler;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.PushNotificationDefinition;
import pt.bratevex.siges.entities.documentos.funcionario.assinaturas.AssinarDocumentos;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.ioc.modules.IoCBindingID;

@IoCBindingID(value = "DocumentSignaturesTotals")
public class DocumentosAssinaturasPushNotificationHandler extends AbstractPushNotificationHandler {

	@Override
	protected PushNotificationDefinition getCurrentValue(
			IDIFSession session,
			PushNotificationDefinition pushNotification) {
		NetpaPreferences netpaUserPreferences = NetpaUserPreferences.getFromSession(session);

		if(pushNotification == null){
			pushNotification = new PushNotificationDefinition();
		}
		if(netpaUserPreferences != null){
			try {
				Long value = AssinarDocumentos.getDocumentSignatureTotals(netpaUserPreferences);
				pushNotification.setValue(value.toString());
			} catch (NetpaUserPreferencesException | DataSetException | ConfigurationException ex) {
				// On failure, any value already on the definition is kept.
				return pushNotification;
			}
		}

		return pushNotification;
	}

	@Override
	protected Long getSessionMaxAgeInSeconds() {
		// Sixty seconds, as a Long.
		return 60L;
	}
}
