/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.rules;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

/**
 * Builds a rule group through its public constructor that takes the context parameters given.
 */
public class RulesManager implements IRulesManager {

	@Override
	public <T> T getRuleGroupInstance(Class<T> ruleGroup, Object... parameters)
			throws TooManyContextParamsException, MissingContextException, RuleGroupException {
		int fewest = Integer.MAX_VALUE;
		for (Constructor<?> constructor : ruleGroup.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			fewest = Math.min(fewest, types.length);
			if (types.length != parameters.length)
				continue;
			boolean fits = true;
			for (int i = 0; i < types.length; i++)
				fits &= parameters[i] == null || types[i].isInstance(parameters[i]);
			if (fits)
				try {
					return ruleGroup.cast(constructor.newInstance(parameters));
				} catch (InvocationTargetException e) {
					throw new RuleGroupException(ruleGroup.getSimpleName() + ": " + e.getCause().getMessage(), e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuleGroupException(e);
				}
		}
		if (parameters.length > fewest)
			throw new TooManyContextParamsException(ruleGroup.getSimpleName() + " takes " + fewest + " context parameters");
		throw new MissingContextException(ruleGroup.getSimpleName() + " lacks context parameters");
	}
}
