/*
 * Immutable description of one scanned legacy archive: its file, hash, declared mods, core plugin
 * data, owned classes, and the mods and classes it requires.
 */
package github.com.gengyoubo.mfcl.legacy;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public record LegacyArchive(String file, String sha256, List<LegacyMod> mods, String corePlugin,
                            String coreContainer, List<String> accessTransformers, Set<String> classes,
                            List<String> requiredMods, List<String> requiredClasses) {
    public LegacyArchive {
        mods = List.copyOf(mods);
        accessTransformers = List.copyOf(accessTransformers);
        // Copies the set into a LinkedHashSet first, keeping the caller's iteration order while
        // detaching it from later changes.
        classes = Collections.unmodifiableSet(new LinkedHashSet<>(classes));
        requiredMods = List.copyOf(requiredMods);
        requiredClasses = List.copyOf(requiredClasses);
    }
}
