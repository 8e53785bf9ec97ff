/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * A combo box of given key and label pairs.
 */
public class JSONResponseComboBox implements IJSONResponse {

	private Map<String, String> records = new LinkedHashMap<String, String>();

	public JSONResponseComboBox() {
	}

	public JSONResponseComboBox(String parameterId, IDIFContext context) {
	}

	static Map<String, Object> answer(List<Map<String, Object>> records) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("total", records.size());
		answer.put("result", records);
		return answer;
	}

	static Map<String, Object> option(Object key, Object value) {
		Map<String, Object> option = new LinkedHashMap<String, Object>();
		option.put("key", key);
		option.put("value", value);
		return option;
	}

	@Override
	public Long getRawDataCount(IDIFContext context) {
		return (long) records.size();
	}

	@Override
	public Object getResponse(IDIFContext context) {
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> record : records.entrySet())
			options.add(option(record.getKey(), record.getValue()));
		return answer(options);
	}

	public void setRecords(Map<String, String> records) {
		this.records = records;
	}
}
