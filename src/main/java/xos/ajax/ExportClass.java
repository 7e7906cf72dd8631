package xos.ajax;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportClass {
    public enum CopyrightStateRequirement {
        None, ValidCopyright
    }

    CopyrightStateRequirement copyrightState() default CopyrightStateRequirement.None;

    String moduleID() default "";
}
