/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.objects.flow;

/**
 * The result of a flow action: success or failure, a value and the failure's exception.
 */
public class FlowActionResult<T> {

	private FlowActionResults result;

	private T value;

	private Exception exception;

	public FlowActionResult(FlowActionResults result) {
		this.result = result;
	}

	public FlowActionResult(FlowActionResults result, T value, Exception exception) {
		this.result = result;
		this.value = value;
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public FlowActionResults getResult() {
		return result;
	}

	public T getValue() {
		return value;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
