/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * An empty grid.
 */
public class JSONResponseGrid implements IJSONResponse {

	@Override
	public Long getRawDataCount(IDIFContext context) {
		return 0L;
	}

	@Override
	public Object getResponse(IDIFContext context) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("total", 0);
		answer.put("result", new ArrayList<Object>());
		return answer;
	}
}
