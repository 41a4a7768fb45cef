/*
 * Boots the bundled Forge 1.7.10 runtime while this mod is constructed, then wires its results
 * into modern Forge. The runtime service's report is logged, turned into a catalog of loaded
 * legacy mods, and checked against the dependency declarations of every modern mod file before
 * anything is installed. Once checks pass, the catalog feeds the public API provider, mod
 * accounting, a debug command and client branding. Content, world and container bridges and the
 * developer API are set up only if the legacy FML actually started. Client-only pieces are all
 * routed through DistExecutor so a dedicated server never touches them.
 */
package github.com.gengyoubo.mfcl;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyOpenGl;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
import github.com.gengyoubo.mfcl.client.ClientContentBridge;
import github.com.gengyoubo.mfcl.client.ClientOpenGlBackend;
import github.com.gengyoubo.mfcl.client.ClientWorldBridge;
import github.com.gengyoubo.mfcl.client.LegacyModBranding;
import github.com.gengyoubo.mfcl.client.LegacyModListScreen;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ServerHostSmokeProbe;
import github.com.gengyoubo.mfcl.internal.api.ApiDebugCommand;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeFactory;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeProvider;
import github.com.gengyoubo.mfcl.internal.api.LegacyApiRuntime;
import github.com.gengyoubo.mfcl.legacy.LegacyAddonDependencies;
import github.com.gengyoubo.mfcl.legacy.LegacyDiagnostic;
import github.com.gengyoubo.mfcl.legacy.LegacyModCatalog;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeService;
import github.com.gengyoubo.mfcl.legacy.RuntimeModAccounting;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

@Mod(ModernForgeConnectLoader.MOD_ID)
public final class ModernForgeConnectLoader {
    public static final String MOD_ID = "mfcl";
    private static final Logger LOGGER = LogUtils.getLogger();

    private final LegacyRuntimeService runtimeService = new LegacyRuntimeService();

    public ModernForgeConnectLoader() {
        Path gameDirectory = FMLPaths.GAMEDIR.get();
        // The mfcl.legacyRuntimeDir system property overrides the default support directory, which
        // is mfcl/runtime/1.7.10 under the game directory.
        Path supportDirectory = Path.of(System.getProperty(
                "mfcl.legacyRuntimeDir",
                gameDirectory.resolve("mfcl/runtime/1.7.10").toString()));

        // A holder is needed because the lambda can only capture an effectively final variable; on
        // a dedicated server it stays empty, so start receives a null backend.
        AtomicReference<LegacyOpenGl.Backend> backend = new AtomicReference<>();
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> backend.set(new ClientOpenGlBackend()));
        LegacyRuntimeService.Report result = runtimeService.start(gameDirectory, supportDirectory, backend.get());
        LOGGER.info("MFCL: reading Forge 1.7.10 mods from {}", result.modDirectory());
        LOGGER.info("MFCL: {} legacy archives; state {}; report {}", result.archives().size(), result.state(),
                result.reportFile());
        for (LegacyDiagnostic diagnostic : result.diagnostics()) {
            // Diagnostics are only logged here, even errors; they do not stop construction.
            if (diagnostic.error()) LOGGER.error("MFCL [{}] {}", diagnostic.code(), diagnostic.message());
            else LOGGER.warn("MFCL [{}] {}", diagnostic.code(), diagnostic.message());
        }
        LegacyModCatalog catalog = LegacyModCatalog.from(result, runtimeService.loadedModIds());
        Map<String, LegacyModInfo> loadedMods = catalog.loadedMods(runtimeService.loadedModVersions());
        ArrayList<String> dependencyErrors = new ArrayList<>();
        // Each modern mod file is checked against the legacy mods for the current side, with the
        // set of mod ids it owns passed in.
        for (IModFileInfo file : ModList.get().getModFiles()) {
            Set<String> owners = file.getMods().stream().map(IModInfo::getModId).collect(Collectors.toSet());
            dependencyErrors.addAll(LegacyAddonDependencies.validateFile(
                    owners, file.getConfig(), loadedMods, FMLEnvironment.dist));
        }
        // Errors from all files are gathered first so a single exception lists every failed check;
        // throwing from the constructor aborts loading this mod.
        if (!dependencyErrors.isEmpty()) {
            throw new IllegalStateException("MFCL legacy dependency checks failed:\n"
                    + String.join("\n", dependencyErrors));
        }
        // Registering the loaded mods happens before the runtime itself is published, so mod
        // queries work earlier than runtime queries.
        ApiRuntimeProvider.installMods(loadedMods);
        RuntimeModAccounting.install(catalog);
        MinecraftForge.EVENT_BUS.addListener(ApiDebugCommand::register);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LegacyModBranding.install(catalog));
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LegacyModListScreen.install(catalog));
        // Both conditions must hold because the bridges below dereference the runtime's services.
        if (result.legacyFmlStarted() && runtimeService.runtime() != null) {
            LegacyDiagnostics.attach(runtimeService.runtime().services().loader());
            IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
            ModernContentBridge content = ModernContentBridge.install(runtimeService.runtime().services(), bus);
            String serverSmoke = System.getProperty("mfcl.test.server");
            // The server smoke probe is attached only when the mfcl.test.server property is set,
            // and it receives that property's value.
            if (serverSmoke != null) ServerHostSmokeProbe.install(content, serverSmoke);
            LegacyApiRuntime developerApi = runtimeService.runtime().developerApi(runtimeService.loadedModIds());
            ApiRuntimeFactory.installHostMappings(developerApi, content);
            // Publishing is deferred to common setup and passed through enqueueWork, so it runs on
            // the main thread after the parallel setup phase, after host mappings were installed
            // above.
            bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> ApiRuntimeProvider.publish(developerApi)));
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientContentBridge.install(content, bus));
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientWorldBridge.install(runtimeService.runtime().services()));
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientContainerBridge.install(runtimeService.runtime().services()));
        }
        // Client adapters run only when the report says client data is available, and each one
        // runs only on the client side.
        if (result.state() == LegacyRuntimeService.State.CLIENT_DATA_AVAILABLE && runtimeService.runtime() != null) {
            for (LegacyModAdapter adapter : runtimeService.runtime().adapters()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> adapter::installClient);
            }
        }
    }
}
