/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * A plain answer: success and a message.
 */
public class JSONResponse implements IJSONResponse {

	private final boolean success;

	private final String message;

	public JSONResponse(boolean success) {
		this(success, null);
	}

	public JSONResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	@Override
	public Long getRawDataCount(IDIFContext context) {
		return 0L;
	}

	@Override
	public Object getResponse(IDIFContext context) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", success);
		answer.put("message", message);
		return answer;
	}
}
