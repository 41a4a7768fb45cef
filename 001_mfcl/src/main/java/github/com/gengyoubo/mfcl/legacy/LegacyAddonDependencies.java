/*
 * Reads the optional mfclDependencies table from one mod file's config and checks each entry
 * against the legacy mods that loaded, keyed by original mod ID, and against the running Dist.
 * validateFile collects all errors. Requirement.read turns one config entry into a record or
 * throws IllegalArgumentException with a message. Requirement.check returns a message, or null
 * when the entry is satisfied or does not apply. A bad entry is reported under its location and
 * the scan goes on, while any other RuntimeException ends the scan with one error for the whole
 * file.
 */
package github.com.gengyoubo.mfcl.legacy;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.forgespi.language.IConfigurable;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;

/**
 * Validates modern-addon dependencies expressed in original legacy-mod terms.
 */
public final class LegacyAddonDependencies {
    private LegacyAddonDependencies() {
    }

    /**
     * Returns an immutable list of messages, which is empty when the table is absent or every
     * entry passes; RuntimeExceptions are turned into messages instead of propagating.
     */
    public static List<String> validateFile(Set<String> modernModIds, IConfigurable config,
                                            Map<String, LegacyModInfo> loadedBySourceModId,
                                            Dist dist) {
        List<String> errors = new ArrayList<>();
        try {
            Object table = config.getConfigElement("mfclDependencies").orElse(null);
            // Having no table is not an error, so nothing is checked.
            if (table == null) {
                return List.of();
            }
            // Any other shape is rejected through the outer catch below as a single file-level
            // error.
            if (!(table instanceof Map<?, ?> requirements)) {
                throw new IllegalArgumentException("expected [[mfclDependencies.<modern-mod-id>]] tables");
            }
            // Keys that are not declared mod IDs are only reported: the loop below walks
            // modernModIds, so entries under those keys are never checked.
            for (Object key : requirements.keySet()) {
                if (!modernModIds.contains(key)) {
                    errors.add("mfclDependencies refers to unknown modern mod ID " + key
                            + " in this file");
                }
            }
            for (String modernModId : modernModIds) {
                int ordinal = 0;
                for (IConfigurable entry : config.getConfigList("mfclDependencies", modernModId)) {
                    // The post-increment numbers entries from zero, e.g. the second entry under
                    // foo is reported as mfclDependencies.foo[1].
                    String location = "mfclDependencies." + modernModId + "[" + ordinal++ + "]";
                    try {
                        Requirement requirement = Requirement.read(entry);
                        String error = requirement.check(loadedBySourceModId, dist);
                        if (error != null) {
                            errors.add(location + ": " + error);
                        }
                    } catch (IllegalArgumentException exception) {
                        errors.add(location + ": " + exception.getMessage());
                    }
                }
            }
        } catch (RuntimeException exception) {
            errors.add("mfclDependencies for " + modernModIds + ": " + exception.getMessage());
        }
        // Copies the list so callers cannot change the collected errors.
        return List.copyOf(errors);
    }

    /**
     * versionRange keeps the raw text for matching and messages; range is non-null only when that
     * text starts with '[' or '('.
     */
    private record Requirement(String modId, String versionRange, VersionRange range,
                               boolean mandatory, String side) {
        static Requirement read(IConfigurable value) {
            // A null fallback makes a missing modId fail the same check as a blank one.
            String id = string(value, "modId", null);
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("modId must be a nonempty original mod ID");
            }
            // An empty range, which is also the default, means any version is accepted.
            String versionRange = string(value, "versionRange", "");
            // When absent the entry is mandatory; a string such as "false" is rejected, not
            // converted.
            Object requiredValue = value.getConfigElement("mandatory").orElse(true);
            if (!(requiredValue instanceof Boolean requiredBoolean)) {
                throw new IllegalArgumentException("mandatory must be a boolean");
            }
            boolean required = requiredBoolean;
            String side = string(value, "side", "BOTH");
            // The comparison is case-sensitive, so "client" is rejected.
            if (!Set.of("BOTH", "CLIENT", "SERVER").contains(side)) {
                throw new IllegalArgumentException("side must be BOTH, CLIENT or SERVER");
            }
            // The key is rejected when present, whatever its value.
            if (value.getConfigElement("ordering").isPresent()) {
                throw new IllegalArgumentException(
                        "ordering is unsupported for isolated legacy mods; order the modern addon after mfcl instead");
            }
            VersionRange range = null;
            try {
                // A plain version text is an exact original-mod-version match. A bracketed/parenthesized
                // value is a Maven version range.
                if (versionRange.startsWith("[") || versionRange.startsWith("(")) {
                    range = VersionRange.createFromVersionSpec(versionRange);
                }
            } catch (InvalidVersionSpecificationException exception) {
                throw new IllegalArgumentException("invalid versionRange " + versionRange, exception);
            }
            return new Requirement(id, versionRange, range, required, side);
        }

        String check(Map<String, LegacyModInfo> loadedBySourceModId, Dist dist) {
            // A CLIENT entry is skipped unless running on the client, and a SERVER entry unless on
            // a dedicated server; BOTH is always checked.
            if ((side.equals("CLIENT") && dist != Dist.CLIENT)
                    || (side.equals("SERVER") && dist != Dist.DEDICATED_SERVER)) {
                return null;
            }
            LegacyModInfo info = loadedBySourceModId.get(modId);
            // mandatory only decides what happens when the mod is absent; an optional mod that is
            // loaded with a wrong version still produces an error below.
            if (info == null) {
                return mandatory
                        ? "requires original Forge 1.7.10 mod " + modId + ' ' + displayVersion()
                        + ", but it was not successfully loaded. Install it and its legacy dependencies "
                        + "in mods/1.7.10/; check logs/mfcl/legacy-1.7.10.json and runtime-1.7.10.json for "
                        + "runtime failures."
                        : null;
            }
            if (versionRange.isEmpty()) {
                return null;
            }
            // A blank loaded version never matches. Plain text needs equality, so "1.2" matches
            // only "1.2", while "[1.2,)" accepts "1.3".
            boolean matches = !info.version().isBlank()
                    && (range == null
                    ? versionRange.equals(info.version())
                    : range.containsVersion(new DefaultArtifactVersion(info.version())));
            if (matches) {
                return null;
            }
            return "requires original Forge 1.7.10 mod " + modId + ' ' + displayVersion()
                    + ", found " + (info.version().isBlank() ? "an unknown version" : info.version());
        }

        /**
         * Shared by both failure messages so an empty range reads as "(any version)".
         */
        private String displayVersion() {
            return versionRange.isEmpty() ? "(any version)" : versionRange;
        }

        private static String string(IConfigurable parent, String key, String fallback) {
            // The fallback applies only when the key is absent; a present non-string value throws.
            Object value = parent.getConfigElement(key).orElse(fallback);
            if (value == null) {
                return null;
            }
            if (value instanceof String string) {
                return string;
            }
            throw new IllegalArgumentException(key + " must be a string");
        }
    }
}
