/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

/**
 * Builds rule groups from their context parameters.
 */
public interface IRulesManager {

	<T> T getRuleGroupInstance(Class<T> ruleGroup, Object... contextParameters)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException;
}
