package github.com.gengyoubo.mfcl.bridge;

import java.util.Map;
import java.util.Set;

/** Mod-specific glue, found by ServiceLoader and kept when {@link #supports} accepts the loaded legacy mods. */
public interface LegacyModAdapter {
    String id();

    boolean supports(Set<String> legacyModIds);

    /** Runs before legacy FML boots, with the legacy class loader. */
    default void beforeBoot(ClassLoader legacyLoader) throws Exception {}

    /** Runs after a successful boot; the returned map goes into the boot report under the adapter id. */
    Map<String, Object> initialize(LegacyServices services) throws Exception;

    default void installClient() {}
}
