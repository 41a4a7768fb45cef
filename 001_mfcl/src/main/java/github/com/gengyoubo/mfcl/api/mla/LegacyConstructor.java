package github.com.gengyoubo.mfcl.api.mla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Adapter construction contract for an original legacy type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LegacyConstructor {
    /** JVM method descriptor, for example {@code (Ljava/lang/String;)V}. */
    String descriptor() default "";
}
