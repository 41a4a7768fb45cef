/*
 * Verifies the prepared Forge 1.7.10 runtime jars, resource packs and discovered mod jars by
 * SHA-256, then builds two class loaders from the same URL list: the isolated root loader, and a
 * launch loader created reflectively as its child. boot() runs with the launch loader as the
 * thread's context loader. It configures log4j and the launchwrapper and FML statics by
 * reflection, then hands control to the driver, passing a callback that creates the early client
 * data. Only when the driver reports that FML started are services created and the adapters
 * initialized. Call the constructor, then boot(), then services() or developerApi(), and finally
 * close().
 */
package github.com.gengyoubo.mfcl.legacy.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDisplayLists;
import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyOpenGl;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeFactory;
import github.com.gengyoubo.mfcl.internal.api.LegacyApiRuntime;
import github.com.gengyoubo.mfcl.legacy.LegacyArchive;
import github.com.gengyoubo.mfcl.legacy.LegacyDiagnostic;
import github.com.gengyoubo.mfcl.legacy.LegacyDiscovery;
import github.com.gengyoubo.mfcl.legacy.LegacyMod;
import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Boots the retained Forge 1.7.10 FML implementation inside MFCL.
 *
 * <p>The retained launcher, coremods, patcher, FML core and classic
 * Minecraft JAR stay outside the modern class world.</p>
 */
public final class EmbeddedLegacyRuntime implements AutoCloseable {
    /**
     * Isolated parent loader, built from the helper, runtime and mod URLs; the launch loader in
     * legacy is created from this loader.
     */
    private final IsolatedLegacyClassLoader root;
    private final URLClassLoader legacy;
    private final Path gameDirectory;
    private final Path forge;
    private final List<File> mods;
    private final List<Path> resourcePacks;
    /**
     * Hashes recorded at discovery, kept in archive order, and checked again after boot to detect
     * mod jars that changed while FML ran.
     */
    private final Map<Path, String> originalHashes = new LinkedHashMap<>();
    /**
     * Stays null until boot() sees legacyFmlStarted set to true, so services() throws before a
     * successful boot.
     */
    private LegacyServices services;
    /**
     * Assigned by the initializeClient callback while the driver runs, so it stays null if the
     * driver never invokes it.
     */
    private LegacyClientData earlyClient;
    private LegacyApiRuntime developerApi;
    private LegacyOpenGl.Backend openGlBackend;
    private Object logContext;

    /** Creates the developer API runtime on first use. */
    public synchronized LegacyApiRuntime developerApi(Set<String> loadedMods) {
        // Created once under the instance lock, so concurrent callers share one instance;
        // services() makes this throw if boot has not produced services.
        if (developerApi == null) {
            developerApi = ApiRuntimeFactory.create(services(), loadedMods);
        }
        return developerApi;
    }

    /** Attaches an optional host OpenGL backend. */
    public void openGlBackend(LegacyOpenGl.Backend backend) {
        // Only a backend set before boot() is attached to the legacy GL classes and told when
        // bootstrap completes.
        this.openGlBackend = backend;
    }

    private final List<LegacyModAdapter> adapters = new ArrayList<>();

    public LegacyServices services() {
        return Objects.requireNonNull(services, "Runtime has not booted");
    }

    public List<LegacyModAdapter> adapters() {
        // Returns a copy, so callers cannot add or remove adapters.
        return List.copyOf(adapters);
    }

    public EmbeddedLegacyRuntime(Path gameDirectory, Path supportDirectory,
            LegacyRuntimeService.Report report) throws Exception {
        this.gameDirectory = gameDirectory.toAbsolutePath().normalize();
        // Any error-level discovery diagnostic aborts construction before files are read or
        // loaders are built.
        if (report.diagnostics().stream().anyMatch(LegacyDiagnostic::error)) {
            throw new IllegalStateException("Resolve legacy discovery errors first");
        }
        Path runtime = supportDirectory.resolve("minecraft-forge-1.7.10-srg.jar");
        if (!Files.isRegularFile(runtime)) {
            throw new FileNotFoundException("Prepared Forge 1.7.10 runtime missing: " + runtime);
        }
        this.forge = runtime;
        ArrayList<URL> inputs = new ArrayList<>();
        // The prepared jar goes first among the runtime inputs; the loop skips that jar and any
        // file whose name starts with "forge-1.7.10-" so they are not added again.
        inputs.add(runtime.toUri().toURL());
        for (Path path : runtimeInputs(supportDirectory)) {
            if (!path.equals(runtime) && !path.getFileName().toString().startsWith("forge-1.7.10-")) {
                inputs.add(path.toUri().toURL());
            }
        }
        resourcePacks = runtimeResources(supportDirectory);
        Path helper = extractHelper(this.gameDirectory);
        // Inserting at index 0 puts the extracted helper jar ahead of the prepared runtime jar in
        // both loaders' search order.
        inputs.add(0, helper.toUri().toURL());

        // Adapters are chosen against the union of mod ids from every archive; each supports call
        // receives an unmodifiable copy of that set.
        Set<String> modIds = new HashSet<>();
        for (LegacyArchive archive : report.archives()) {
            for (LegacyMod mod : archive.mods()) {
                modIds.add(mod.id());
            }
        }
        for (LegacyModAdapter adapter : ServiceLoader.load(
                LegacyModAdapter.class, getClass().getClassLoader())) {
            if (adapter.supports(Set.copyOf(modIds))) {
                adapters.add(adapter);
            }
        }
        this.mods = new ArrayList<>();
        for (LegacyArchive archive : report.archives()) {
            Path path = Path.of(archive.file());
            // The jar is hashed again here, so a file replaced between discovery and launch fails
            // with an IOException instead of being loaded.
            if (!LegacyDiscovery.sha256(path).equals(archive.sha256())) {
                throw new IOException("Legacy JAR changed: " + path);
            }
            inputs.add(path.toUri().toURL());
            mods.add(path.toFile());
            originalHashes.put(path, archive.sha256());
        }

        // Both loaders receive the same URLs; LegacyLaunchLoader is resolved through root, so its
        // class comes from these jars rather than from the host.
        URL[] urls = inputs.toArray(URL[]::new);
        this.root = new IsolatedLegacyClassLoader(urls, getClass().getClassLoader());
        this.legacy = (URLClassLoader) root.loadClass(
                "github.com.gengyoubo.mfcl.legacy1710.boot.LegacyLaunchLoader")
                .getConstructor(URL[].class, ClassLoader.class)
                .newInstance(urls, root);
    }

    /**
     * With no manifest, every .jar in the directory is returned, sorted by path. With a manifest,
     * each "file" must be a bare, unique name ending in .jar, and its hash must match "sha256"
     * ignoring case. For example, "libs/a.jar" fails because its file name "a.jar" differs from
     * the entry.
     */
    private static List<Path> runtimeInputs(Path directory) throws Exception {
        Path manifest = directory.resolve("runtime-manifest.json");
        if (!Files.exists(manifest)) {
            try (Stream<Path> stream = Files.list(directory)) {
                return stream.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
            }
        }
        JsonArray inputs = JsonParser.parseString(Files.readString(manifest))
                .getAsJsonObject().getAsJsonArray("inputs");
        ArrayList<Path> paths = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        for (JsonElement entry : inputs) {
            JsonObject value = entry.getAsJsonObject();
            String name = value.get("file").getAsString();
            if (!Path.of(name).getFileName().toString().equals(name)
                    || !name.endsWith(".jar") || !names.add(name)) {
                throw new IOException("Invalid runtime manifest entry: " + name);
            }
            Path path = directory.resolve(name);
            if (!LegacyDiscovery.sha256(path).equalsIgnoreCase(
                    value.get("sha256").getAsString())) {
                throw new IOException("Runtime input checksum differs: " + name);
            }
            paths.add(path);
        }
        // The manifest must list the prepared runtime jar; the constructor has already required
        // that this file exists.
        if (!names.contains("minecraft-forge-1.7.10-srg.jar")) {
            throw new IOException("Runtime manifest omits prepared Minecraft/Forge");
        }
        return paths;
    }

    /**
     * Applies the same manifest rules to the optional "resources" array, but requires .zip names;
     * a missing manifest or array yields an empty list, and the result is unmodifiable.
     */
    private static List<Path> runtimeResources(Path directory) throws Exception {
        Path manifest = directory.resolve("runtime-manifest.json");
        if (!Files.exists(manifest)) {
            return List.of();
        }
        JsonArray resources = JsonParser.parseString(Files.readString(manifest))
                .getAsJsonObject().getAsJsonArray("resources");
        if (resources == null) {
            return List.of();
        }
        ArrayList<Path> paths = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        for (JsonElement entry : resources) {
            JsonObject value = entry.getAsJsonObject();
            String name = value.get("file").getAsString();
            if (!Path.of(name).getFileName().toString().equals(name)
                    || !name.endsWith(".zip") || !names.add(name)) {
                throw new IOException("Invalid runtime resource entry: " + name);
            }
            Path path = directory.resolve(name);
            if (!LegacyDiscovery.sha256(path).equalsIgnoreCase(
                    value.get("sha256").getAsString())) {
                throw new IOException("Runtime resource checksum differs: " + name);
            }
            paths.add(path);
        }
        return List.copyOf(paths);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> boot() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        try {
            thread.setContextClassLoader(legacy);
            // LogManager is loaded through root, so the context configured here belongs to the
            // isolated log4j; it is kept in logContext so close() can stop it.
            Object context = logContext = root.loadClass("org.apache.logging.log4j.LogManager")
                    .getMethod("getContext", boolean.class).invoke(null, false);
            context.getClass().getMethod("setConfigLocation", URI.class).invoke(
                    context, Objects.requireNonNull(
                            getClass().getResource("/mfcl/legacy-probe-log4j2.xml")).toURI());

            // Adapters get the launch loader before any launchwrapper or FML state is written.
            for (LegacyModAdapter adapter : adapters) {
                adapter.beforeBoot(legacy);
            }

            Class<?> launch = root.loadClass("net.minecraft.launchwrapper.Launch");
            launch.getField("classLoader").set(null, legacy);
            launch.getField("minecraftHome").set(null, gameDirectory.toFile());
            Map<String, Object> board = new HashMap<>();
            board.put("fml.deobfuscatedEnvironment", true);
            board.put("Tweaks", new ArrayList<>());
            board.put("TweakClasses", new ArrayList<>());
            board.put("launchArgs", new HashMap<>());
            launch.getField("blackboard").set(null, board);

            Class<?> injection = root.loadClass("cpw.mods.fml.relauncher.FMLInjectionData");
            // build is not public, so it is opened with setAccessible and invoked statically with
            // the game directory and the launch loader.
            Method build = injection.getDeclaredMethod("build", File.class,
                    root.loadClass("net.minecraft.launchwrapper.LaunchClassLoader"));
            build.setAccessible(true);
            build.invoke(null, gameDirectory.toFile(), legacy);
            Object side = root.loadClass("cpw.mods.fml.relauncher.Side")
                    .getField("CLIENT").get(null);
            // Writes Side.CLIENT into the private static "side" field of both classes through
            // set(), which reads declared fields.
            for (String type : List.of("cpw.mods.fml.relauncher.FMLLaunchHandler",
                    "cpw.mods.fml.relauncher.FMLRelaunchLog")) {
                set(root.loadClass(type), "side", side);
            }
            set(root.loadClass("cpw.mods.fml.relauncher.FMLRelaunchLog"),
                    "minecraftHome", gameDirectory.toFile());

            // The driver is loaded through the launch loader, not root, so it sees the classes
            // that loader supplies.
            Class<?> driver = legacy.loadClass(
                    "github.com.gengyoubo.mfcl.legacy1710.RuntimeDriver");
            if (openGlBackend != null) {
                for (String type : List.of("org.lwjgl.opengl.GL11",
                        "org.lwjgl.opengl.GL20", "org.lwjgl.opengl.GL30")) {
                    LegacyOpenGl.attach(legacy.loadClass(type), openGlBackend);
                }
            }
            // Verification runs only when a backend is attached and the system property
            // mfcl.test.openGl is "true"; otherwise the empty map keeps the result entry out.
            Map<String, Object> glVerification =
                    openGlBackend != null && Boolean.getBoolean("mfcl.test.openGl")
                    ? openGlBackend.verify(legacy.loadClass("org.lwjgl.opengl.GL11"),
                            legacy.loadClass("org.lwjgl.opengl.GL20"))
                    : Map.of();
            // Runnable cannot throw checked exceptions, so failures in creating the client data
            // are wrapped in IllegalStateException and surface from the driver's boot call.
            Runnable initializeClient = () -> {
                try {
                    earlyClient = new LegacyClientData(legacy, resourcePacks);
                    earlyClient.initializeContext(gameDirectory, List.of(
                            "assets/minecraft/lang/en_US.lang"));
                } catch (Exception failure) {
                    throw new IllegalStateException("Cannot initialize legacy client services", failure);
                }
            };
            // The driver's map is cast unchecked and then extended with put, so the driver must
            // return a mutable map.
            Map<String, Object> result = (Map<String, Object>) driver
                    .getMethod("boot", File.class, File.class, List.class, Runnable.class)
                    .invoke(driver.getConstructor().newInstance(), gameDirectory.toFile(),
                            forge.toFile(), mods, initializeClient);
            result.put("retainedDisplayLists", LegacyDisplayLists.statistics(
                    legacy.loadClass("org.lwjgl.opengl.GL11")));
            if (openGlBackend != null) {
                result.put("hostOpenGl", openGlBackend.statistics());
            }
            if (!glVerification.isEmpty()) {
                result.put("hostOpenGlVerification", glVerification);
            }
            // Only a Boolean.TRUE value counts as started. A failing adapter is recorded as FAILED
            // with its stack trace, and the remaining adapters still run.
            if (Boolean.TRUE.equals(result.get("legacyFmlStarted"))) {
                services = new LegacyServices(gameDirectory, legacy, earlyClient);
                result.put("legacyRegistries", services.items().registrySummary());
                LinkedHashMap<String, Object> reports = new LinkedHashMap<>();
                for (LegacyModAdapter adapter : adapters) {
                    try {
                        reports.put(adapter.id(), adapter.initialize(services));
                    } catch (Throwable failure) {
                        StringWriter trace = new StringWriter();
                        failure.printStackTrace(new PrintWriter(trace));
                        reports.put(adapter.id(), Map.of("status", "FAILED",
                                "failure", trace.toString()));
                    }
                }
                result.put("adapters", reports);
            }
            // A modern Minecraft class that resolves through the launch loader aborts the boot.
            // The expected ClassNotFoundException marks isolation as verified and then rechecks
            // every original mod hash.
            try {
                legacy.loadClass("net.minecraft.world.level.Level");
                throw new IllegalStateException("Modern Minecraft leaked into legacy domain");
            } catch (ClassNotFoundException expected) {
                result.put("modernClassIsolationVerified", true);
                for (Map.Entry<Path, String> input : originalHashes.entrySet()) {
                    if (!LegacyDiscovery.sha256(input.getKey()).equals(input.getValue())) {
                        throw new IOException("Original mod JAR changed during boot: " + input.getKey());
                    }
                }
            }
            return result;
        } finally {
            // Runs on failure too, so the backend always learns that bootstrap has ended before
            // the previous thread and stream state is restored.
            if (openGlBackend != null) {
                openGlBackend.bootstrapComplete();
            }
            thread.setContextClassLoader(before);
            if (System.out != stdout) {
                System.setOut(stdout);
            }
            if (System.err != stderr) {
                System.setErr(stderr);
            }
        }
    }

    /**
     * Writes a static field by its declared name, which also reaches private fields; the null
     * receiver requires the field to be static.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Copies the embedded helper jar into a cache named by the SHA-256 hex of its bytes, so a file
     * that already exists under that name is reused and a changed helper gets a new file.
     */
    private static Path extractHelper(Path gameDirectory) throws Exception {
        byte[] bytes;
        try (InputStream in = EmbeddedLegacyRuntime.class.getResourceAsStream(
                "/mfcl/mfcl-legacy-runtime.jar")) {
            if (in == null) {
                throw new FileNotFoundException("Embedded legacy helper JAR missing");
            }
            bytes = in.readAllBytes();
        }
        String hash = HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(bytes));
        Path cache = gameDirectory.resolve("mfcl/cache/1.7.10/helpers");
        Files.createDirectories(cache);
        Path target = cache.resolve(hash + ".jar");
        if (!Files.exists(target)) {
            Files.write(target, bytes, StandardOpenOption.CREATE_NEW);
        }
        return target;
    }

    @Override
    public void close() throws IOException {
        try {
            if (developerApi != null) {
                developerApi.close();
            }
            if (services != null) {
                services.worlds().close();
            }
            if (earlyClient != null) {
                earlyClient.close();
            }
            if (openGlBackend != null) {
                try {
                    openGlBackend.close();
                } catch (Exception failure) {
                    throw new IOException("Cannot release legacy host GL resources", failure);
                }
            }
            if (logContext != null) {
                try {
                    // Stopping removes log4j's shutdown hook, which would otherwise run into the closed loaders.
                    logContext.getClass().getMethod("stop").invoke(logContext);
                } catch (ReflectiveOperationException failure) {
                    throw new IOException("Cannot stop the legacy logging", failure);
                }
            }
        } finally {
            // The loaders close even when an earlier step fails, so their jars are not left open.
            try {
                legacy.close();
            } finally {
                root.close();
            }
        }
    }

    /**
     * Requires exactly two arguments and selects log4j's basic context selector and probe
     * configuration before any log4j class is touched. It inspects and boots the game directory,
     * writes the result as pretty JSON under logs/mfcl, prints a compact MFCL_RUNTIME_RESULT line,
     * and exits with status 1 unless FML started.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            throw new IllegalArgumentException(
                    "EmbeddedLegacyRuntime <game-directory> <runtime-directory>");
        }
        System.setProperty("Log4jContextSelector",
                "org.apache.logging.log4j.core.selector.BasicContextSelector");
        System.setProperty("log4j2.contextSelector",
                "org.apache.logging.log4j.core.selector.BasicContextSelector");
        System.setProperty("log4j.configurationFile",
                Objects.requireNonNull(EmbeddedLegacyRuntime.class.getResource(
                        "/mfcl/legacy-probe-log4j2.xml")).toString());
        Path game = Path.of(args[0]);
        LegacyRuntimeService.Report report = new LegacyRuntimeService().inspect(game);
        try (EmbeddedLegacyRuntime runtime = new EmbeddedLegacyRuntime(
                game, Path.of(args[1]), report)) {
            Map<String, Object> result = runtime.boot();
            Path output = game.resolve("logs/mfcl/runtime-1.7.10.json");
            Files.createDirectories(output.getParent());
            Files.writeString(output,
                    new GsonBuilder().setPrettyPrinting().create().toJson(result));
            System.out.println("MFCL_RUNTIME_RESULT=" + new Gson().toJson(result));
            if (!Boolean.TRUE.equals(result.get("legacyFmlStarted"))) {
                System.exit(1);
            }
        }
    }
}
