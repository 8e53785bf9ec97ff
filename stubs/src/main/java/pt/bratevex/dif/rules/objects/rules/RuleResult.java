/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.objects.rules;

/**
 * The result of a rule: success, a value and the failure.
 */
public class RuleResult<T> {

	private boolean success;

	private T result;

	private Exception exception;

	public RuleResult(boolean success) {
		this.success = success;
	}

	public RuleResult(boolean success, T result) {
		this.success = success;
		this.result = result;
	}

	public Exception getException() {
		return exception;
	}

	public T getResult() {
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public RuleResult<T> setException(Exception exception) {
		this.exception = exception;
		return this;
	}
}
