/*
 * Stand-in for the DIF framework's push notifications (host program, not available): "push?id=<id>"
 * answers the value of the push notification handler bound under that id (@IoCBindingID) for the
 * signed-in session.
 */
package pt.bratevex.dif.controller.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.inject.ConfigurationException;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.AbstractPushNotificationHandler;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.PushNotificationDefinition;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;

/**
 * The handler's getNotification(session) value, which the handler keeps in the session for its
 * maximum age; the signed-in user's preferences are put in the session first, as a stage request does.
 */
public class PushServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		DIFSessionImpl session = DIFSessionImpl.of(request.getSession(true));
		String id = request.getParameter("id");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("id", id);
		AbstractPushNotificationHandler handler = null;
		try {
			handler = id == null ? null : DIFIoCRegistry.getRegistry().getImplementation(AbstractPushNotificationHandler.class, id);
		} catch (ConfigurationException e) {
			// no handler bound under that id
		}
		if (handler == null)
			response.setStatus(404);
		else if (session.getUser() == null)
			response.setStatus(403);
		else {
			boolean done = false;
			try {
				NetpaUserPreferences.getUserPreferences(new DIFContextImpl(session, new DIFRequestImpl(null, RESTAction.GET, null), null));
				PushNotificationDefinition notification = handler.getNotification(session);
				answer.put("value", notification == null ? null : notification.getValue());
				done = true;
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				HibernateUtil.closeSession(done);
			}
		}
		answer.put("success", response.getStatus() == 200);
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(JSONWriter.write(answer).getBytes("UTF-8"));
	}
}
