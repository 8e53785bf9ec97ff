/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors of one parameter.
 */
public class ParameterErrorList {

	private final List<ParameterError> errorList = new ArrayList<ParameterError>();

	public List<ParameterError> getErrorList() {
		return errorList;
	}
}
