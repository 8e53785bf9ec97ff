/*
 * Stand-in for the DIF framework (host program, not available): the "page", "ajax" and "doc"
 * servlets.
 */
package pt.bratevex.dif.controller.impl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import pt.bratevex.dif.controller.objects.RESTAction;

/**
 * Hands a request to the dispatcher: its parameters (several values joined by ","; uploaded files
 * of multipart forms), its REST action (the HTTP method) and body, and writes the answer.
 */
public class DIFServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final transient DIFDispatcher dispatcher;

	private final String kind;

	public DIFServlet(DIFDispatcher dispatcher, String kind) {
		this.dispatcher = dispatcher;
		this.kind = kind;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		String body = null;
		String contentType = request.getContentType() == null ? "" : request.getContentType().toLowerCase();
		// A body that is no form (a grid's JSON record) is read before the parameters, which would
		// otherwise take it as form content.
		if (!contentType.startsWith("multipart/form-data") && !(contentType.startsWith("application/x-www-form-urlencoded") && "POST".equals(request.getMethod())))
			body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (contentType.startsWith("multipart/form-data"))
			for (Part part : request.getParts())
				if (part.getSubmittedFileName() != null && part.getSubmittedFileName().length() > 0)
					parameters.put(part.getName(), new UploadedFile(part.getSubmittedFileName(), part.getInputStream().readAllBytes()));
		for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
			if (!parameters.containsKey(parameter.getKey()))
				parameters.put(parameter.getKey(), String.join(",", parameter.getValue()));
		RESTAction action = RESTAction.valueOf(request.getMethod().toUpperCase());
		DIFDispatcher.Answer answer = dispatcher.dispatch(kind, DIFSessionImpl.of(request.getSession(true)), parameters, action, body, request);
		response.setStatus(answer.status);
		response.setContentType(answer.contentType);
		if (answer.fileName != null)
			response.setHeader("Content-Disposition", "attachment; filename=\"" + answer.fileName.replace("\"", "") + "\"");
		if (answer.body != null)
			response.getOutputStream().write(answer.body);
	}
}
