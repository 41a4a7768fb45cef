/*
 * Runs one legacy coremod's loading plugin inside an isolated class loader and reports what the
 * plugin declares. The probe inspects the game directory and picks the archive that declares the
 * requested mod id. It builds a launch class loader over the support jars plus every inspected
 * archive, fills the launcher's static state, and initializes injection data and the client side.
 * It then instantiates the plugin, feeds it a data map, reads its transformer, container and setup
 * classes, and runs any setup class. main configures logging first and prints the outcome as one
 * JSON line.
 */
package github.com.gengyoubo.mfcl.legacy.runtime;

import com.google.gson.Gson;

import github.com.gengyoubo.mfcl.legacy.LegacyArchive;
import github.com.gengyoubo.mfcl.legacy.LegacyDiagnostic;
import github.com.gengyoubo.mfcl.legacy.LegacyDiscovery;
import github.com.gengyoubo.mfcl.legacy.LegacyPaths;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class LegacyCoremodProbe {
    /**
     * Outcome of one probe: stage is always CORE_PLUGIN_HANDSHAKE, and systemClassLoaderUnchanged
     * is true when the system class loader is the same instance after the handshake as before it.
     */
    public record Result(
            String stage,
            String modId,
            String pluginClass,
            String containerClass,
            List<String> transformerClasses,
            String setupClass,
            String codeSource,
            boolean legacyFmlStarted,
            boolean legacyClientReady,
            boolean systemClassLoaderUnchanged
    ) {}

    /**
     * Fails before loading anything if inspection reported an error diagnostic or the mod declares
     * no core plugin. Any exception from reflectively called legacy code is rethrown unwrapped,
     * and the thread's context loader is restored on every exit path.
     */
    private Result probe(Path gameDirectory, Path supportDirectory, String modId) throws Exception {
        LegacyRuntimeService.Report report = new LegacyRuntimeService().inspect(gameDirectory);
        if (report.diagnostics().stream().anyMatch(LegacyDiagnostic::error))
            throw new IllegalStateException("Resolve discovery errors first: " + report.diagnostics());
        // If several archives declare the same mod id, the first one in report order is used.
        LegacyArchive selected = report.archives().stream()
                .filter(archive -> archive.mods().stream().anyMatch(mod -> mod.id().equals(modId)))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Legacy mod not found: " + modId));
        if (selected.corePlugin().isEmpty())
            throw new IllegalArgumentException(modId + " does not declare FMLCorePlugin");

        List<URL> urls = new ArrayList<>();
        try (Stream<Path> files = Files.list(supportDirectory)) {
            // Support jars are sorted by path and added ahead of the mod archives, so the URL
            // search order is the same on every run and support classes are found before
            // same-named classes in mod archives.
            for (Path file : files.filter(Files::isRegularFile).filter(path -> path.getFileName().toString().endsWith(".jar")).sorted().toList())
                urls.add(file.toUri().toURL());
        }
        for (LegacyArchive archive : report.archives()) {
            Path path = Path.of(archive.file());
            // Each archive is rehashed and compared with the hash taken during inspection, so a
            // jar replaced between the two steps aborts the probe instead of being loaded.
            if (!LegacyDiscovery.sha256(path).equals(archive.sha256()))
                throw new IllegalStateException("Archive changed since inspection: " + path);
            urls.add(path.toUri().toURL());
        }

        ClassLoader systemBefore = ClassLoader.getSystemClassLoader();
        Thread thread = Thread.currentThread();
        ClassLoader contextBefore = thread.getContextClassLoader();
        URL[] inputs = urls.toArray(URL[]::new);
        Result result;
        // Both loaders are closed when the block exits, the launch loader first. The launch loader
        // is built over the same URLs through the isolated loader, so its class comes from the
        // support jars rather than this application's class path.
        try (IsolatedLegacyClassLoader tools = new IsolatedLegacyClassLoader(inputs, getClass().getClassLoader());
             URLClassLoader legacy = (URLClassLoader) tools.loadClass("net.minecraft.launchwrapper.LaunchClassLoader")
                     .getConstructor(URL[].class).newInstance((Object) inputs)) {
            Class<?> launchLoaderType = tools.loadClass("net.minecraft.launchwrapper.LaunchClassLoader");
            launchLoaderType.getMethod("addClassLoaderExclusion", String.class).invoke(legacy, "cpw.mods.fml.relauncher.");
            Class<?> launch = tools.loadClass("net.minecraft.launchwrapper.Launch");
            // The launcher's static fields are set before any relauncher class is loaded through
            // the legacy loader, so code loaded afterwards reads a populated class loader,
            // blackboard and game directory.
            launch.getField("classLoader").set(null, legacy);
            launch.getField("blackboard").set(null, new HashMap<>());
            launch.getField("minecraftHome").set(null, new LegacyPaths(gameDirectory).gameDirectory().toFile());
            // Made the context loader so legacy code that looks up classes through the current
            // thread resolves them in the legacy domain; the finally block restores the previous
            // one.
            thread.setContextClassLoader(legacy);
            Class<?> injectionData = legacy.loadClass("cpw.mods.fml.relauncher.FMLInjectionData");
            Method build = injectionData.getDeclaredMethod("build", File.class, launchLoaderType);
            // build is not public, hence the accessibility override before invoking it statically
            // with the absolute game directory and the legacy loader.
            build.setAccessible(true);
            build.invoke(null, gameDirectory.toAbsolutePath().toFile(), legacy);
            // index 4 of the injection data holds the Minecraft version
            Object[] values = (Object[]) injectionData.getMethod("data").invoke(null);
            // Any other version string means the support jars hold a different runtime, so the
            // probe stops before touching the plugin.
            if (!"1.7.10".equals(values[4]))
                throw new IllegalStateException("Wrong legacy Forge runtime: " + values[4]);
            Class<?> side = legacy.loadClass("cpw.mods.fml.relauncher.Side");
            Class<?> handler = legacy.loadClass("cpw.mods.fml.relauncher.FMLLaunchHandler");
            Field sideField = handler.getDeclaredField("side");
            sideField.setAccessible(true);
            // Forces the private static side field to the CLIENT constant before the plugin class
            // is loaded.
            sideField.set(null, side.getField("CLIENT").get(null));

            Class<?> pluginType = legacy.loadClass(selected.corePlugin());
            // A plugin class defined by a parent loader would run outside the legacy domain, so it
            // is rejected.
            if (pluginType.getClassLoader() != legacy)
                throw new IllegalStateException("Core plugin escaped the legacy domain");
            Object plugin = pluginType.getDeclaredConstructor().newInstance();
            Map<String, Object> data = new HashMap<>();
            // The same map goes to the plugin and to its setup class, so setup sees whatever the
            // plugin's injectData left in it.
            data.put("coremodLocation", Path.of(selected.file()).toFile());
            data.put("mcLocation", gameDirectory.toAbsolutePath().toFile());
            data.put("runtimeDeobfuscationEnabled", Boolean.TRUE);
            data.put("classLoader", legacy);
            pluginType.getMethod("injectData", Map.class).invoke(plugin, data);
            String[] transformers = (String[]) pluginType.getMethod("getASMTransformerClass").invoke(plugin);
            String container = (String) pluginType.getMethod("getModContainerClass").invoke(plugin);
            String setup = (String) pluginType.getMethod("getSetupClass").invoke(plugin);
            // A null or blank setup class name skips this step; otherwise the setup instance gets
            // injectData before call.
            if (setup != null && !setup.isBlank()) {
                Class<?> setupType = legacy.loadClass(setup);
                Object setupInstance = setupType.getDeclaredConstructor().newInstance();
                setupType.getMethod("injectData", Map.class).invoke(setupInstance, data);
                setupType.getMethod("call").invoke(setupInstance);
            }
            // Rehashed after plugin and setup code have run, so a coremod that rewrote its own jar
            // during the handshake fails the probe.
            if (!LegacyDiscovery.sha256(Path.of(selected.file())).equals(selected.sha256()))
                throw new IllegalStateException("Original mod archive was modified");
            // A null transformer array from the plugin is reported as an empty list, and the code
            // source is the location the plugin class was actually loaded from.
            result = new Result(
                    "CORE_PLUGIN_HANDSHAKE",
                    modId,
                    selected.corePlugin(),
                    container,
                    transformers == null ? List.of() : List.of(transformers),
                    setup,
                    pluginType.getProtectionDomain().getCodeSource().getLocation().toString(),
                    false,
                    false,
                    systemBefore == ClassLoader.getSystemClassLoader());
        } catch (InvocationTargetException wrapper) {
            // surface the exception thrown by the reflectively invoked legacy code
            Throwable cause = wrapper.getCause();
            // An Exception or Error cause is rethrown as is; a wrapper with no cause is rethrown
            // itself.
            if (cause instanceof Exception exception) throw exception;
            if (cause instanceof Error error) throw error;
            throw wrapper;
        } finally {
            thread.setContextClassLoader(contextBefore);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3)
            throw new IllegalArgumentException("Usage: LegacyCoremodProbe <game-dir> <runtime-support-dir> <legacy-mod-id>");
        // Logging properties are set before the probe loads any legacy class. They select the
        // basic context selector under both property names and point log4j at the bundled
        // configuration, which must be present.
        System.setProperty("Log4jContextSelector", "org.apache.logging.log4j.core.selector.BasicContextSelector");
        System.setProperty("log4j2.contextSelector", "org.apache.logging.log4j.core.selector.BasicContextSelector");
        URL logConfig = LegacyCoremodProbe.class.getResource("/mfcl/legacy-probe-log4j2.xml");
        if (logConfig == null) throw new IllegalStateException("Missing isolated probe logging configuration");
        System.setProperty("log4j.configurationFile", logConfig.toExternalForm());
        Result result = new LegacyCoremodProbe().probe(Path.of(args[0]), Path.of(args[1]), args[2]);
        // The result is printed as one line of JSON behind a fixed prefix, so it can be picked out
        // of other console output.
        System.out.println("MFCL_COREMOD_RESULT=" + new Gson().toJson(result));
    }
}
