/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.exception.objects.ParameterException;

/**
 * The errors of a stage's parameters, by parameter id (ignoring case).
 */
public class ParameterErrors {

	private final Map<String, ParameterErrorList> errors = new TreeMap<String, ParameterErrorList>(String.CASE_INSENSITIVE_ORDER);

	public void addParameterError(String parameterId, ParameterError error) throws ParameterException {
		if (parameterId == null)
			throw new ParameterException("No parameter given for the error " + error.getMessage());
		ParameterErrorList list = errors.get(parameterId);
		if (list == null) {
			list = new ParameterErrorList();
			errors.put(parameterId, list);
		}
		list.getErrorList().add(error);
	}

	public void discardAllErrors() {
		errors.clear();
	}

	public Map<String, ParameterErrorList> getAllParameterErrors() {
		return errors;
	}

	public ParameterErrorList getErrorsForParameter(String parameterId) {
		return errors.get(parameterId);
	}

	public boolean hasErrors() {
		for (ParameterErrorList list : errors.values())
			if (!list.getErrorList().isEmpty())
				return true;
		return false;
	}
}
