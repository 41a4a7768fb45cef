package github.com.gengyoubo.mfcl.api.mla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Adapter field contract for an original legacy type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LegacyField {
    /** Original field name in the legacy runtime. */
    String name();

    /** Optional JVM field descriptor. */
    String descriptor() default "";

    /** Whether the field is static. */
    boolean isStatic() default false;
}
