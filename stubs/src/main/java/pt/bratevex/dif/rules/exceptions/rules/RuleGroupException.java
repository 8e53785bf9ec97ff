/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules.exceptions.rules;

/**
 * A rule group could not be built or run.
 */
public class RuleGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleGroupException(String message) {
		super(message);
	}

	public RuleGroupException(Throwable cause) {
		super(cause);
	}

	public RuleGroupException(String message, Throwable cause) {
		super(message, cause);
	}
}
