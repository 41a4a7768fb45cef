/*
 * Validated value for a legacy item stack.
 */
package github.com.gengyoubo.mfcl.api;

import java.util.Objects;

/** Public stack payload: 1.7.10 registry identity, metadata, count, and raw SNBT. */
public record LegacyStack(String key, int metadata, int count, String snbt) {
    public LegacyStack {
        Objects.requireNonNull(key);
        if (!key.contains(":")) throw new IllegalArgumentException("Expected namespace:item key");
        // Metadata must be zero or more and count from 1 to 127.
        if (metadata < 0 || count < 1 || count > 127) {
            throw new IllegalArgumentException("Invalid legacy stack size/metadata");
        }
        // A null SNBT becomes an empty string, so snbt() never returns null.
        snbt = snbt == null ? "" : snbt;
    }
}
