/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.annotations.stage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a stage's callback keeps its parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Callback {

	pt.bratevex.dif.dem.CallbackType value() default pt.bratevex.dif.dem.CallbackType.ON;
}
