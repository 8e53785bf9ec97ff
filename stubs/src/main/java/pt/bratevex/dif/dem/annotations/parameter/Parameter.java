/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stage field filled from the request (or the session).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

	pt.bratevex.dif.dem.objects.parameters.ParameterScope scope() default pt.bratevex.dif.dem.objects.parameters.ParameterScope.STAGE;

	String id() default "";

	String linkToForm() default "";

	/** Comma-separated: required, date, email, max=N. */
	String constraints() default "";

	String defaultValue() default "";

	boolean trusted() default false;

	boolean preventSQLInjection() default false;
}
