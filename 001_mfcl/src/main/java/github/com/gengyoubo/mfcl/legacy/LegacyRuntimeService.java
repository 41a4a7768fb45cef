package github.com.gengyoubo.mfcl.legacy;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Discovers the Forge 1.7.10 archives of a game directory and checks them before the runtime boots. */
public final class LegacyRuntimeService {
    /** Where a game directory's legacy mods stand. */
    public enum State { NO_LEGACY_MODS, DISCOVERED, DEPENDENCY_ERRORS, RUNTIME_FAILED, CLIENT_DATA_AVAILABLE }

    /** The inspection (and boot) outcome, also written as JSON to {@link LegacyPaths#reportFile()}. */
    public record Report(State state, String sourceMinecraft, String targetMinecraft, String modDirectory,
                         String reportFile, boolean legacyFmlStarted, List<LegacyArchive> archives,
                         List<LegacyDiagnostic> diagnostics) {
        public Report {
            archives = List.copyOf(archives);
            diagnostics = List.copyOf(diagnostics);
        }
    }

    public LegacyRuntimeService() {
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
            List<LegacyDiagnostic> diagnostics = new ArrayList<>(report.diagnostics());
            diagnostics.add(LegacyDiagnostic.notice("REPORT_NOT_WRITTEN", file + ": " + failure.getMessage()));
            return new Report(report.state(), report.sourceMinecraft(), report.targetMinecraft(),
                    report.modDirectory(), report.reportFile(), report.legacyFmlStarted(), report.archives(), diagnostics);
        }
    }
}
