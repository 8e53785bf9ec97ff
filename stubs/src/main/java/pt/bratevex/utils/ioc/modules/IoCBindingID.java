/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.ioc.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id an implementation is bound under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IoCBindingID {

	String value();
}
