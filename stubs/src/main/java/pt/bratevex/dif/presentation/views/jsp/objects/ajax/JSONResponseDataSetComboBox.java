/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.dataset.SortMode;

/**
 * A combo box of a data set's records: the id as key, a description attribute as label and the
 * calculated fields (such as the one named as the option's description) beside them, sorted by the
 * label unless an order is given.
 */
public class JSONResponseDataSetComboBox<T> extends AbstractDataSetResponse<T> {

	private final String descriptionField;

	private String orderByField;

	public JSONResponseDataSetComboBox(pt.bratevex.dif.model.dataset.IDataSet<T> dataSet, String descriptionField) {
		super(dataSet);
		this.descriptionField = descriptionField;
	}

	public JSONResponseDataSetComboBox(pt.bratevex.dif.model.dataset.IDataSet<T> dataSet, String descriptionField, boolean keepOrder) {
		this(dataSet, descriptionField);
	}

	public JSONResponseDataSetComboBox(pt.bratevex.dif.model.dataset.IDataSet<T> dataSet, String descriptionField, String calculatedDescription) {
		this(dataSet, descriptionField);
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		getQuery().sortBy(orderByField == null ? descriptionField : orderByField, SortMode.ASCENDING);
		List<T> records = getQuery().asList();
		List<Map<String, String>> calculated = calculatedValues(records);
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < records.size(); i++) {
			Map<String, Object> option = JSONResponseComboBox.option(BeanAttributes.toText(id(records.get(i))),
					BeanAttributes.readAsString(records.get(i), descriptionField));
			option.putAll(calculated.get(i));
			options.add(option);
		}
		return JSONResponseComboBox.answer(options);
	}

	public void setOrderByField(String orderByField) {
		this.orderByField = orderByField;
	}
}
