/*
 * Stand-in for the DIF framework's sign-in (a sign-in service, not available): "login?user=<id>"
 * signs in a user of the users file; no password is asked. "login" without a user signs out.
 */
package pt.bratevex.dif.controller.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * Signs a user of the users file in (or out) for the HTTP session.
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.getSession(true).invalidate();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		String userId = request.getParameter("user");
		IDIFUser user = null;
		try {
			user = userId == null ? null : DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(userId);
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (user != null)
			DIFSessionImpl.of(request.getSession(true)).setUser(user);
		answer.put("success", userId == null || user != null);
		answer.put("user", user == null ? null : user.getID());
		response.setStatus(userId != null && user == null ? 403 : 200);
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(JSONWriter.write(answer).getBytes("UTF-8"));
	}
}
