/*
 * Runtime-retained marker for methods, carrying a required right state, a right id and a method
 * name. The defaults are Guest and empty strings.
 */
package xos.ajax;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExportMethod {
    public enum RightStateRequirement {
        Guest, Login, ValidRight
    }

    RightStateRequirement rightState() default RightStateRequirement.Guest;

    String rightID() default "";

    String methodName() default "";
}
