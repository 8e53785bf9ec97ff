/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.restfull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a grid's REST action: success, a message and the record.
 */
public class RESTfullResponse {

	private final String message;

	private final boolean success;

	private final Object data;

	public RESTfullResponse(boolean success, Object data) {
		this(null, success, data);
	}

	public RESTfullResponse(String message, boolean success, Object data) {
		this.message = message;
		this.success = success;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", success);
		map.put("message", message);
		map.put("result", data);
		return map;
	}
}
