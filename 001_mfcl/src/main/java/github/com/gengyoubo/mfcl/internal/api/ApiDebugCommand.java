/*
 * Registers the "mfclapi" command tree, which reports on the legacy runtime and its diagnostics.
 * The bare command prints a summary from MfclApi.runtime() and LegacyDiagnostics. Subcommands list
 * missing-mapping findings, legacy-exception findings, or event handlers that have received no
 * event, and "dump" writes everything to a JSON file under the game directory. Each handler
 * returns a count or 1/0 as the command result, and send truncates every chat line to 512
 * characters.
 */
package github.com.gengyoubo.mfcl.internal.api;

import com.google.gson.GsonBuilder;
import com.mojang.brigadier.context.CommandContext;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.MfclApi;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ApiDebugCommand {
    /**
     * Caps how many entries a listing subcommand prints; the printed totals still count every
     * entry.
     */
    private static final int SHOWN = 8;
    private ApiDebugCommand() {
    }

    /**
     * The root and all five subcommands share the one requires predicate on the root node.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("mfclapi")
                .requires(source -> source.m_6761_(2))
                .executes(ApiDebugCommand::summary)
                .then(Commands.m_82127_("mappings").executes(context -> findings(
                        context, LegacyDiagnostics.Kind.MISSING_MAPPING)))
                .then(Commands.m_82127_("errors").executes(context -> findings(
                        context, LegacyDiagnostics.Kind.LEGACY_EXCEPTION)))
                .then(Commands.m_82127_("events").executes(ApiDebugCommand::events))
                .then(Commands.m_82127_("dump").executes(ApiDebugCommand::dump)));
    }

    /**
     * Returns 0 without printing anything else when no runtime is present.
     */
    private static int summary(CommandContext<CommandSourceStack> context) {
        Optional<LegacyRuntime> available = MfclApi.runtime();
        if (available.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_(
                    "MFCL API: legacy runtime is unavailable"));
            return 0;
        }
        LegacyRuntime runtime = available.get();
        send(context, "MFCL API v1, source " + runtime.sourceVersion()
                + ", mods " + runtime.loadedMods()
                + ", mappings " + runtime.mappings().supported());
        send(context, "Legacy registries: " + runtime.registryKeys(LegacyRuntime.Registry.ITEM).size()
                + " items, " + runtime.registryKeys(LegacyRuntime.Registry.BLOCK).size() + " blocks");
        List<LegacyRuntime.Diagnostic> diagnostics = runtime.diagnostics();
        // Shows the last five diagnostics: with 12 entries that is indices 7 to 11, and with fewer
        // than five it shows them all.
        for (LegacyRuntime.Diagnostic diagnostic : diagnostics.subList(
                Math.max(0, diagnostics.size() - 5), diagnostics.size())) {
            send(context, diagnostic.code() + " " + diagnostic.operation() + ": " + diagnostic.detail());
        }
        // A subscription counts as pending while its delivered flag is false.
        long pending = LegacyDiagnostics.subscriptions().stream()
                .filter(value -> !value.delivered()).count();
        send(context, "Runtime findings: "
                + LegacyDiagnostics.findings(LegacyDiagnostics.Kind.MISSING_MAPPING).size()
                + " missing mappings, "
                + LegacyDiagnostics.findings(LegacyDiagnostics.Kind.LEGACY_EXCEPTION).size()
                + " legacy failure sources, " + pending
                + " undelivered event handlers (/mfclapi mappings|errors|events|dump)");
        return 1;
    }

    /**
     * The full count is the command result, so an empty category yields 0 even though the header
     * line is still sent.
     */
    private static int findings(
            CommandContext<CommandSourceStack> context, LegacyDiagnostics.Kind kind) {
        List<LegacyDiagnostics.Finding> values = LegacyDiagnostics.findings(kind);
        // The kind name is lowercased, so MISSING_MAPPING prints as "missing_mapping".
        send(context, values.size() + " " + kind.name().toLowerCase() + " finding(s)");
        for (LegacyDiagnostics.Finding value : values.subList(0, Math.min(SHOWN, values.size()))) {
            send(context, value.count() + "x " + value.key() + ": " + value.detail());
        }
        return values.size();
    }

    private static int events(CommandContext<CommandSourceStack> context) {
        // Without tracking this prints a warning but still lists the subscriptions, whose
        // delivered flags then carry no meaning.
        if (!LegacyDiagnostics.eventTracking()) {
            send(context, "Old EventBus delivery tracking is not installed; delivery state is unknown");
        }
        List<LegacyDiagnostics.Subscription> pending = LegacyDiagnostics.subscriptions().stream()
                .filter(value -> !value.delivered()).toList();
        send(context, pending.size() + " old event handler(s) have not received an event in this session");
        for (LegacyDiagnostics.Subscription value : pending.subList(
                0, Math.min(SHOWN, pending.size()))) {
            send(context, value.bus() + " " + value.event() + " -> "
                    + value.listener() + " " + value.source());
        }
        return pending.size();
    }

    private static int dump(CommandContext<CommandSourceStack> context) {
        // LinkedHashMap keeps the keys in insertion order in the JSON output.
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("eventTracking", LegacyDiagnostics.eventTracking());
        report.put("missingMappings", LegacyDiagnostics.findings(
                LegacyDiagnostics.Kind.MISSING_MAPPING));
        report.put("legacyFailures", LegacyDiagnostics.findings(
                LegacyDiagnostics.Kind.LEGACY_EXCEPTION));
        report.put("eventSubscriptions", LegacyDiagnostics.subscriptions());
        // Posted event names are sorted and duplicates dropped through a TreeSet before
        // serialisation.
        report.put("postedEvents", List.copyOf(new TreeSet<>(LegacyDiagnostics.postedEvents())));
        try {
            Path path = FMLPaths.GAMEDIR.get().resolve(
                    "logs/mfcl/diagnostics-1.7.10.json");
            // Creates the logs/mfcl folder if it is missing; the file at the fixed path is
            // overwritten on each dump.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(report));
            send(context, "Wrote " + path);
            return 1;
        } catch (Exception failure) {
            context.getSource().m_81352_(Component.m_237113_(
                    "Cannot write diagnostics: " + failure));
            return 0;
        }
    }

    private static void send(CommandContext<CommandSourceStack> context, String message) {
        // A 700-character message is cut to its first 512 characters; shorter messages are left as
        // they are.
        String limited = message.substring(0, Math.min(512, message.length()));
        context.getSource().m_288197_(() -> Component.m_237113_(limited), false);
    }
}
