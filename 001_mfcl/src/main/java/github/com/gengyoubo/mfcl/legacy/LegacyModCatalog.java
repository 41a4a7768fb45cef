package github.com.gengyoubo.mfcl.legacy;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Public view of the discovered legacy mods and their load state. */
public record LegacyModCatalog(
        String targetMinecraft, String sourceMinecraft, List<LegacyModCatalog.Entry> entries, String failure) {
    /** Runtime components that are not presented as source mods. */
    private static final Set<String> RUNTIME_COMPONENTS = Set.of("mcp", "FML", "Forge");
    /**
     * Must match the entire message, with the count as group 1.
     */
    private static final Pattern COMPLETION =
            Pattern.compile("Mod loading complete - (\\d+) mods loaded");

    public record Entry(LegacyMod mod, String file, boolean loaded) {}

    public LegacyModCatalog {
        entries = List.copyOf(entries);
    }

    public static LegacyModCatalog from(LegacyRuntimeService.Report report, Set<String> loadedIds) {
        LinkedHashMap<String, Entry> values = new LinkedHashMap<>();
        // Discovery should not claim a mod loaded merely because its jar exists.
        Set<String> loaded = report.legacyFmlStarted() ? Set.copyOf(loadedIds) : Set.of();
        for (LegacyArchive archive : report.archives()) {
            for (LegacyMod mod : archive.mods()) {
                if (!RUNTIME_COMPONENTS.contains(mod.id())) {
                    // putIfAbsent: when several archives declare an ID, the first in scan order
                    // wins.
                    values.putIfAbsent(mod.id(), new Entry(mod,
                            Path.of(archive.file()).getFileName().toString(), loaded.contains(mod.id())));
                }
            }
        }
        // Loaded IDs without a discovered archive are listed as runtime entries.
        loaded.stream()
                .filter(id -> !RUNTIME_COMPONENTS.contains(id))
                .sorted()
                .forEach(id -> values.putIfAbsent(id, new Entry(new LegacyMod(
                        id, id, "", report.sourceMinecraft(), "", "", List.of()), "(runtime)", true)));
        // Only these two states produce a failure text; every other state leaves it empty.
        boolean failed = report.state() == LegacyRuntimeService.State.RUNTIME_FAILED
                || report.state() == LegacyRuntimeService.State.DEPENDENCY_ERRORS;
        String failure = "";
        if (failed) {
            // Report the first error, falling back to the state name.
            failure = report.diagnostics().stream()
                    .filter(LegacyDiagnostic::error)
                    .map(LegacyDiagnostic::message)
                    .findFirst()
                    .orElse(report.state().name());
        }
        return new LegacyModCatalog(
                report.targetMinecraft(), report.sourceMinecraft(), List.copyOf(values.values()), failure);
    }

    public int loadedCount() {
        return (int) entries.stream().filter(Entry::loaded).count();
    }

    /** Loaded mods keyed by ID, preferring the given runtime versions. */
    public Map<String, LegacyModInfo> loadedMods(Map<String, String> runtimeVersions) {
        LinkedHashMap<String, LegacyModInfo> result = new LinkedHashMap<>();
        for (Entry entry : entries) {
            if (entry.loaded()) {
                LegacyMod mod = entry.mod();
                result.put(mod.id(), new LegacyModInfo(mod.id(), mod.name(),
                        runtimeVersions.getOrDefault(mod.id(), mod.version()),
                        sourceMinecraft));
            }
        }
        // Map.copyOf does not keep the insertion order built above.
        return Map.copyOf(result);
    }

    /** Total mod count: modern mods plus loaded legacy mods. */
    public int totalLoaded(int modernModCount) {
        // addExact throws instead of wrapping on int overflow.
        return Math.addExact(modernModCount, loadedCount());
    }

    /**
     * Rewrites the count only when some legacy mod is loaded, e.g. "Mod loading complete - 40 mods
     * loaded" with 3 loaded becomes 43.
     */
    public String completionMessage(String detected) {
        Matcher matcher = COMPLETION.matcher(detected);
        if (loadedCount() <= 0 || !matcher.matches()) {
            return detected;
        }
        return "Mod loading complete - "
                + totalLoaded(Integer.parseInt(matcher.group(1))) + " mods loaded";
    }
}
