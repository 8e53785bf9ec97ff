/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.errors;

/**
 * An error of a parameter.
 */
public class ParameterError {

	private final String message;

	private final ParameterErrorType type;

	public ParameterError(String message, ParameterErrorType type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public ParameterErrorType getType() {
		return type;
	}
}
