package github.com.gengyoubo.mfcl.api;

import java.util.Objects;

/** A legacy mod entry: id, name, version and the Minecraft version it targets. */
public record LegacyModInfo(String id, String name, String version, String sourceMinecraft) {
    /**
     * All four fields are required; a null throws NullPointerException at construction.
     */
    public LegacyModInfo {
        Objects.requireNonNull(id);
        Objects.requireNonNull(name);
        Objects.requireNonNull(version);
        Objects.requireNonNull(sourceMinecraft);
    }
}
