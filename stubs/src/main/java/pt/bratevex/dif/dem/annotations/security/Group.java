/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.annotations.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A group an application declares.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Group {

	String groupName();

	String fullName();

	String groupParent() default "";
}
