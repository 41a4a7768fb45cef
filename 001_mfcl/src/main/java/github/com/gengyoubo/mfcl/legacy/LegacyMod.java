/*
 * One discovered legacy mod: entryClass is "" for mods known only from metadata, and requiredMods
 * is stored as an unmodifiable copy.
 */
package github.com.gengyoubo.mfcl.legacy;

import java.util.List;

public record LegacyMod(
        String id,
        String name,
        String version,
        String minecraftVersion,
        String entryClass,
        String metadataResource,
        List<String> requiredMods) {
    public LegacyMod {
        requiredMods = List.copyOf(requiredMods);
    }
}
