/*
 * Inspects the game directory given as the only argument and prints the state, each archive's
 * hash, mod IDs and core plugin, every diagnostic, and the report path. It exits with status 1
 * when any diagnostic is an error.
 */
package github.com.gengyoubo.mfcl.legacy;

import java.nio.file.Path;

/** Command-line entry point that prints the legacy inspection report. */
public final class LegacyInspector {
    private LegacyInspector() {
    }

    public static void main(String[] args) {
        // Any argument count other than one stops before inspection.
        if (args.length != 1) {
            throw new IllegalArgumentException("Usage: LegacyInspector <game-directory>");
        }
        LegacyRuntimeService.Report report = new LegacyRuntimeService().inspect(Path.of(args[0]));
        System.out.println("MFCL inspection: " + report.state());
        System.out.println("Legacy directory: " + report.modDirectory());
        for (LegacyArchive archive : report.archives()) {
            System.out.println(Path.of(archive.file()).getFileName()
                    + " sha256=" + archive.sha256()
                    + " mods=" + archive.mods().stream().map(LegacyMod::id).toList()
                    + " corePlugin=" + archive.corePlugin());
        }
        for (LegacyDiagnostic diagnostic : report.diagnostics()) {
            System.out.println(diagnostic.code() + ": " + diagnostic.message());
        }
        System.out.println("Full report: " + report.reportFile());
        if (report.diagnostics().stream().anyMatch(LegacyDiagnostic::error)) {
            System.exit(1);
        }
    }
}
