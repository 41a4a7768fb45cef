package github.com.gengyoubo.mfcl.api.mla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Adapter method contract for an original legacy type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LegacyMethod {
    /** Original method name in the legacy runtime. */
    String name();

    /** JVM method descriptor, for example {@code (II)V}. Empty means the one the annotated method's own signature gives. */
    String descriptor() default "";

    /** Whether the method is static. */
    boolean isStatic() default false;
}
