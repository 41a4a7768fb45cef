/*
 * Checks a set of legacy archives for conflicts and unmet dependencies in two passes. The first
 * pass registers each archive hash, class owner and mod ID, and checks each mod's Minecraft
 * version. The second pass resolves required mods and classes against everything registered, so
 * the order of archives does not affect dependency lookup. Every diagnostic produced is an error,
 * and the list is returned as an immutable copy.
 */
package github.com.gengyoubo.mfcl.legacy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;

public final class LegacyDependencyValidator {
    public List<LegacyDiagnostic> validate(List<LegacyArchive> archives) {
        List<LegacyDiagnostic> diagnostics = new ArrayList<>();
        Map<String, LegacyMod> loaded = new HashMap<>();
        Map<String, String> classOwner = new HashMap<>();
        Set<String> archiveHashes = new HashSet<>();
        for (LegacyArchive archive : archives) {
            // An archive with a repeated hash is skipped before its classes or mods are
            // registered.
            if (!archiveHashes.add(archive.sha256())) {
                diagnostics.add(LegacyDiagnostic.error("DUPLICATE_ARCHIVE",
                        "Same archive supplied more than once: " + archive.file()));
                continue;
            }
            for (String owned : archive.classes()) {
                // putIfAbsent keeps the first archive as owner, so each later duplicate is
                // reported against that first file.
                String previous = classOwner.putIfAbsent(owned, archive.file());
                if (previous != null) {
                    diagnostics.add(LegacyDiagnostic.error("DUPLICATE_CLASS",
                            owned + " exists in " + previous + " and " + archive.file()));
                }
            }
            for (LegacyMod mod : archive.mods()) {
                // The first mod with an ID stays registered, and later duplicates are only
                // reported.
                if (loaded.putIfAbsent(mod.id(), mod) != null) {
                    diagnostics.add(LegacyDiagnostic.error("DUPLICATE_MOD_ID", "Duplicate legacy mod ID " + mod.id()));
                }
                String minecraft = mod.minecraftVersion();
                // A blank Minecraft version is accepted. An invalid range adds
                // INVALID_VERSION_REQUIREMENT inside satisfies and then also
                // WRONG_MINECRAFT_VERSION here.
                if (!minecraft.isBlank() && !satisfies("1.7.10", minecraft, diagnostics)) {
                    diagnostics.add(LegacyDiagnostic.error("WRONG_MINECRAFT_VERSION",
                            mod.id() + " requires Minecraft " + minecraft));
                }
            }
        }
        for (LegacyArchive archive : archives) {
            for (String requirement : archive.requiredMods()) {
                // The limit of 2 keeps any later '@' in the version part, e.g. "ModA@[1.0,2.0)"
                // gives ID ModA and range [1.0,2.0); without '@' any version is accepted.
                String[] split = requirement.split("@", 2);
                String id = split[0];
                // Platform IDs are not legacy mods in the loaded map, so they are never checked.
                if (id.equals("Minecraft") || id.equals("minecraft") || id.equals("Forge") || id.equals("FML")) {
                    continue;
                }
                LegacyMod found = loaded.get(id);
                if (found == null) {
                    diagnostics.add(LegacyDiagnostic.error("MISSING_MOD_DEPENDENCY",
                            archive.file() + " requires " + requirement + "; place the dependency in mods/1.7.10"));
                } else if (split.length == 2 && !satisfies(found.version(),
                        // A bare version is the lowest one accepted.
                        split[1].matches("[\\[(].*") ? split[1] : "[" + split[1] + ",)", diagnostics)) {
                    diagnostics.add(LegacyDiagnostic.error("DEPENDENCY_VERSION",
                            archive.file() + " requires " + requirement + ", found " + found.version()));
                }
            }
            for (String required : archive.requiredClasses()) {
                // Classes of every registered archive count, including the requiring archive
                // itself.
                if (!classOwner.containsKey(required)) {
                    diagnostics.add(LegacyDiagnostic.error("MISSING_LIBRARY_DEPENDENCY",
                            archive.file() + " requires class " + required
                                    + "; place the legacy library in mods/1.7.10"));
                }
            }
        }
        return List.copyOf(diagnostics);
    }

    /**
     * A blank actual version fails without a diagnostic; an invalid spec adds its own diagnostic
     * and returns false, so the caller also reports its failure.
     */
    private static boolean satisfies(String actual, String requirement, List<LegacyDiagnostic> diagnostics) {
        if (actual.isBlank()) {
            return false;
        }
        try {
            if (!requirement.startsWith("[") && !requirement.startsWith("(")) {
                // Only the Minecraft check reaches this branch, because dependency specs are
                // always bracketed before the call.
                return actual.equals(requirement);
            }
            return VersionRange.createFromVersionSpec(requirement).containsVersion(new DefaultArtifactVersion(actual));
        } catch (InvalidVersionSpecificationException exception) {
            diagnostics.add(LegacyDiagnostic.error("INVALID_VERSION_REQUIREMENT",
                    requirement + ": " + exception.getMessage()));
            return false;
        }
    }
}
