package github.com.gengyoubo.mfcl.api.mla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Identifies the legacy class represented by an adapter interface. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LegacyType {
    /** Internal JVM class name, for example {@code net/minecraft/init/Blocks}. */
    String value();
}
