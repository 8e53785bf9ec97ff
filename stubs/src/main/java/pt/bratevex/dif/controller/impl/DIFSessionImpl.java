/*
 * Stand-in for the DIF framework (host program, not available): a session over the HTTP session.
 */
package pt.bratevex.dif.controller.impl;

import javax.servlet.http.HttpSession;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * A user's session; the signed-in user is one of its attributes.
 */
public class DIFSessionImpl implements IDIFSession {

	static final String USER_ATTRIBUTE = "DIF_USER";

	private final HttpSession httpSession;

	private DIFSessionImpl(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public static DIFSessionImpl of(HttpSession httpSession) {
		return new DIFSessionImpl(httpSession);
	}

	@Override
	public void addAttribute(String name, Object value) {
		if (value == null)
			httpSession.removeAttribute(name);
		else
			httpSession.setAttribute(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return httpSession.getAttribute(name);
	}

	@Override
	public String getSessionID() {
		return httpSession.getId();
	}

	@Override
	public IDIFUser getUser() {
		return (IDIFUser) getAttribute(USER_ATTRIBUTE);
	}

	public void setUser(IDIFUser user) {
		addAttribute(USER_ATTRIBUTE, user);
	}
}
