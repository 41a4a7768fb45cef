/*
 * inspect scans the legacy mod directory, validates dependencies and writes a report without
 * running mod code. start runs inspect, stops on dependency errors, and otherwise builds and boots
 * an embedded runtime with the given GL backend. A boot counts only if its result says legacy FML
 * started. Then the runtime and its result map are kept and serve loadedModIds and
 * loadedModVersions; otherwise the runtime is closed and the failure becomes a diagnostic. A
 * failure to write a report adds a notice instead of throwing.
 */
package github.com.gengyoubo.mfcl.legacy;

import com.google.gson.GsonBuilder;

import github.com.gengyoubo.mfcl.bridge.LegacyOpenGl;
import github.com.gengyoubo.mfcl.legacy.runtime.EmbeddedLegacyRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Discovers the Forge 1.7.10 archives of a game directory, checks them and boots the retained runtime. */
public final class LegacyRuntimeService {
    /** Where a game directory's legacy mods stand. */
    public enum State { NO_LEGACY_MODS, DISCOVERED, DEPENDENCY_ERRORS, RUNTIME_FAILED, CLIENT_DATA_AVAILABLE }

    /** The inspection (and boot) outcome, also written as JSON to {@link LegacyPaths#reportFile()}. */
    public record Report(State state, String sourceMinecraft, String targetMinecraft, String modDirectory,
                         String reportFile, boolean legacyFmlStarted, List<LegacyArchive> archives,
                         List<LegacyDiagnostic> diagnostics) {
        public Report {
            // List.copyOf makes unmodifiable copies, so later changes to the diagnostics list
            // being built do not reach a returned report.
            archives = List.copyOf(archives);
            diagnostics = List.copyOf(diagnostics);
        }
    }

    private EmbeddedLegacyRuntime runtime;
    /**
     * Empty until a successful boot, so the two accessors return empty collections before that.
     */
    private Map<String, Object> boot = Map.of();

    public LegacyRuntimeService() {
    }

    /** The booted runtime, or null until {@link #start} succeeded. */
    public EmbeddedLegacyRuntime runtime() {
        return runtime;
    }

    @SuppressWarnings("unchecked")
    public Set<String> loadedModIds() {
        // Reads loadedMods from the boot result as a list of strings; the LinkedHashSet keeps its
        // order and drops duplicates.
        return new LinkedHashSet<>((List<String>) boot.getOrDefault("loadedMods", List.of()));
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> loadedModVersions() {
        return Map.copyOf((Map<String, String>) boot.getOrDefault("loadedModVersions", Map.of()));
    }

    /** Inspects, then boots FML 1.7.10 from {@code supportDirectory}; a failure becomes the report, never a crash. */
    public Report start(Path gameDirectory, Path supportDirectory, LegacyOpenGl.Backend backend) {
        Report inspected = inspect(gameDirectory);
        // Only dependency errors stop here; NO_LEGACY_MODS still goes on to boot.
        if (inspected.state() == State.DEPENDENCY_ERRORS) {
            return inspected;
        }
        LegacyPaths paths = new LegacyPaths(gameDirectory);
        List<LegacyDiagnostic> diagnostics = new ArrayList<>(inspected.diagnostics());
        EmbeddedLegacyRuntime booting = null;
        try {
            booting = new EmbeddedLegacyRuntime(paths.gameDirectory(), supportDirectory, inspected);
            booting.openGlBackend(backend);
            Map<String, Object> result = booting.boot();
            // The raw boot result is written to its own JSON file before it is judged, so a failed
            // boot's stage and failure are also on disk.
            Path output = paths.gameDirectory().resolve("logs/mfcl/runtime-1.7.10.json");
            Files.createDirectories(output.getParent());
            Files.writeString(output, new GsonBuilder().setPrettyPrinting().create().toJson(result));
            if (Boolean.TRUE.equals(result.get("legacyFmlStarted"))) {
                runtime = booting;
                boot = result;
            } else {
                diagnostics.add(LegacyDiagnostic.error("RUNTIME_FAILED", "Legacy FML stopped at "
                        + result.get("stage") + ": " + result.get("failure")));
            }
        } catch (Exception | LinkageError failure) {
            diagnostics.add(LegacyDiagnostic.error("RUNTIME_FAILED", failure.toString()));
        }
        // A runtime that was built but not kept is closed here, whether boot returned a failure or
        // threw.
        if (runtime == null && booting != null) {
            try {
                booting.close();
            } catch (IOException failure) {
                diagnostics.add(LegacyDiagnostic.notice("RUNTIME_NOT_CLOSED", failure.toString()));
            }
        }
        // For example, a boot whose result lacks legacyFmlStarted true yields RUNTIME_FAILED with
        // an error diagnostic naming the stage.
        return write(paths.reportFile(), new Report(runtime == null ? State.RUNTIME_FAILED : State.CLIENT_DATA_AVAILABLE,
                inspected.sourceMinecraft(), inspected.targetMinecraft(), inspected.modDirectory(),
                inspected.reportFile(), runtime != null, inspected.archives(), diagnostics));
    }

    /** Scans {@code mods/1.7.10} and validates the archives without running mod code. */
    public Report inspect(Path gameDirectory) {
        LegacyPaths paths = new LegacyPaths(gameDirectory);
        List<LegacyArchive> archives = List.of();
        List<LegacyDiagnostic> diagnostics = new ArrayList<>();
        try {
            LegacyDiscovery.Result scan = new LegacyDiscovery().scan(paths);
            archives = scan.archives();
            diagnostics.addAll(scan.diagnostics());
        } catch (IOException failure) {
            diagnostics.add(LegacyDiagnostic.error("DISCOVERY_FAILED",
                    paths.modDirectory() + ": " + failure.getMessage()));
        }
        diagnostics.addAll(new LegacyDependencyValidator().validate(archives));
        // Any error diagnostic, from discovery or from validation, outranks the archive count, so
        // a directory that cannot be scanned reports DEPENDENCY_ERRORS.
        State state = diagnostics.stream().anyMatch(LegacyDiagnostic::error) ? State.DEPENDENCY_ERRORS
                : archives.isEmpty() ? State.NO_LEGACY_MODS : State.DISCOVERED;
        return write(paths.reportFile(), new Report(state, "1.7.10", "1.20.1", paths.modDirectory().toString(),
                paths.reportFile().toString(), false, archives, diagnostics));
    }

    private static Report write(Path file, Report report) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(report));
            return report;
        } catch (IOException failure) {
            // Returns a copy carrying a REPORT_NOT_WRITTEN notice, so the caller still gets the
            // outcome.
            List<LegacyDiagnostic> diagnostics = new ArrayList<>(report.diagnostics());
            diagnostics.add(LegacyDiagnostic.notice("REPORT_NOT_WRITTEN", file + ": " + failure.getMessage()));
            return new Report(report.state(), report.sourceMinecraft(), report.targetMinecraft(),
                    report.modDirectory(), report.reportFile(), report.legacyFmlStarted(), report.archives(), diagnostics);
        }
    }
}
