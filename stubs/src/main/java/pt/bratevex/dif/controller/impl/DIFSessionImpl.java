/*
 * Stand-in for the DIF framework (host program, not available): a session over the HTTP session,
 * or over a plain map outside HTTP (tests, background jobs).
 */
package pt.bratevex.dif.controller.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * A user's session; the signed-in user is one of its attributes.
 */
public class DIFSessionImpl implements IDIFSession {

	static final String USER_ATTRIBUTE = "DIF_USER";

	private final HttpSession httpSession;

	private final Map<String, Object> attributes;

	private final String id;

	private DIFSessionImpl(HttpSession httpSession, Map<String, Object> attributes, String id) {
		this.httpSession = httpSession;
		this.attributes = attributes;
		this.id = id;
	}

	public static DIFSessionImpl of(HttpSession httpSession) {
		return new DIFSessionImpl(httpSession, null, httpSession.getId());
	}

	/** A session outside HTTP. */
	public static DIFSessionImpl detached() {
		return new DIFSessionImpl(null, new HashMap<String, Object>(), UUID.randomUUID().toString());
	}

	@Override
	public void addAttribute(String name, Object value) {
		if (httpSession != null) {
			if (value == null)
				httpSession.removeAttribute(name);
			else
				httpSession.setAttribute(name, value);
		} else if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return httpSession != null ? httpSession.getAttribute(name) : attributes.get(name);
	}

	@Override
	public String getSessionID() {
		return id;
	}

	@Override
	public IDIFUser getUser() {
		return (IDIFUser) getAttribute(USER_ATTRIBUTE);
	}

	public void setUser(IDIFUser user) {
		addAttribute(USER_ATTRIBUTE, user);
	}
}
