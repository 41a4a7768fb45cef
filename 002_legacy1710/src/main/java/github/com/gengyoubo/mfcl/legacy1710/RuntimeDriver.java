/*
 * Drives an embedded FML through a fixed sequence of stages and reports the outcome as a map
 * instead of throwing. boot prepares the core mod manager, loads Forge's root plugins and each mod
 * jar's plugin, and registers the class transformers. It then runs the vanilla bootstrap, starts
 * FML with a proxy sided handler, and runs mod construction, preinitialization and initialization
 * before sealing registration. The stage variable names the step in progress and completed grows
 * after each step finishes, so a failure shows where it stopped. Both paths end by reading the
 * transformation audit from Launch.classLoader, which must be a LegacyLaunchLoader.
 */
package github.com.gengyoubo.mfcl.legacy1710;

import cpw.mods.fml.relauncher.CoreModManager;
import cpw.mods.fml.relauncher.Side;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyLaunchLoader;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

/** Embeds FML and advances it to Minecraft's normal availability boundary. */
public final class RuntimeDriver {
    /**
     * Convenience overload that supplies a client initializer that does nothing.
     */
    public Map<String, Object> boot(File gameDir, File forgeJar, List<File> mods) {
        return boot(gameDir, forgeJar, mods, new Runnable() {
            @Override public void run() {}
        });
    }

    /**
     * A LinkedHashMap keeps keys in insertion order; completed is stored up front and filled in
     * place, so it is present even when the first stage fails.
     */
    public Map<String, Object> boot(File gameDir, File forgeJar, List<File> mods, Runnable initializeClient) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        List<String> completed = new ArrayList<String>();
        result.put("completed", completed);
        String stage = "COREMODS";
        try {
            // Final so that the anonymous sided handler below can load classes through the same
            // loader.
            final LaunchClassLoader loader = Launch.classLoader;
            Class<?> remapper = loader.loadClass(
                "cpw.mods.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper");
            Object mapper = remapper.getField("INSTANCE").get(null);
            // The remapper's four map fields are replaced with empty HashMaps before any plugin
            // loads.
            for (String map : Arrays.asList("rawFieldMaps", "rawMethodMaps",
                    "fieldNameMaps", "methodNameMaps")) {
                Field field = remapper.getDeclaredField(map);
                field.setAccessible(true);
                field.set(mapper, new HashMap<Object, Object>());
            }
            set(CoreModManager.class, "mcDir", gameDir);
            set(CoreModManager.class, "deobfuscatedEnvironment", true);
            set(CoreModManager.class, "loadPlugins", new ArrayList<ITweaker>());
            // loadCoreMod is private and static; a null return from it is treated as a failed
            // load.
            Method load = CoreModManager.class.getDeclaredMethod("loadCoreMod",
                LaunchClassLoader.class, String.class, File.class);
            load.setAccessible(true);
            // Load Forge's own core plugins before those of the mod jars.
            for (String plugin : Arrays.asList(
                    "cpw.mods.fml.relauncher.FMLCorePlugin",
                    "net.minecraftforge.classloading.FMLForgePlugin")) {
                if (load.invoke(null, loader, plugin, forgeJar) == null) {
                    throw new IllegalStateException("Missing root plugin " + plugin);
                }
            }
            Class<?> modAccessTransformer = CoreModManager.class.getClassLoader()
                .loadClass("cpw.mods.fml.common.asm.transformers.ModAccessTransformer");
            // Each mod jar is registered with ModAccessTransformer and, if its manifest names an
            // FMLCorePlugin, loaded as a core mod against that jar; a jar without a manifest only
            // gets addJar, and the JarFile closes when its block ends.
            for (File mod : mods) {
                try (JarFile jar = new JarFile(mod)) {
                    modAccessTransformer.getMethod("addJar", JarFile.class).invoke(null, jar);
                    Manifest manifest = jar.getManifest();
                    String plugin = manifest == null ? null
                        : manifest.getMainAttributes().getValue("FMLCorePlugin");
                    if (plugin != null && load.invoke(null, loader, plugin, mod) == null) {
                        throw new IllegalStateException("Failed core plugin " + plugin);
                    }
                }
            }
            // Sorting runs only after every plugin has loaded, and loadPlugins is read back
            // afterwards as the list to inject.
            Method sort = CoreModManager.class.getDeclaredMethod("sortCoreMods");
            sort.setAccessible(true);
            sort.invoke(null);
            Field pluginsField = CoreModManager.class.getDeclaredField("loadPlugins");
            pluginsField.setAccessible(true);
            List<ITweaker> plugins = (List<ITweaker>) pluginsField.get(null);
            cpw.mods.fml.relauncher.FMLInjectionData.containers
                .add("cpw.mods.fml.common.FMLContainer");
            cpw.mods.fml.relauncher.FMLInjectionData.containers
                .add("net.minecraftforge.common.ForgeModContainer");
            Class<?> checker = loader.loadClass(
                "cpw.mods.fml.common.asm.FMLSanityChecker");
            set(checker, "fmlLocation", forgeJar);
            // The Forge plugin's location is set to the Forge jar and its RUNTIME_DEOBF flag is
            // turned off.
            Class<?> forgePlugin = loader.loadClass(
                "net.minecraftforge.classloading.FMLForgePlugin");
            set(forgePlugin, "forgeLocation", forgeJar);
            set(forgePlugin, "RUNTIME_DEOBF", false);
            // Every wrapper except the two root plugins, recognised by its private name field,
            // injects into the launch loader.
            for (ITweaker wrapper : plugins) {
                Field nameField = wrapper.getClass().getDeclaredField("name");
                nameField.setAccessible(true);
                String pluginName = (String) nameField.get(wrapper);
                if (!pluginName.equals("FMLCorePlugin") && !pluginName.equals("FMLForgePlugin")) {
                    wrapper.injectIntoClassLoader(loader);
                }
            }
            // The launch loader applies transformers in registration order: this fixed list comes
            // first, then FluidIdTransformer, then the collected access transformers, and
            // GuiCaptureTransformer last.
            for (String transformer : Arrays.asList(
                    "cpw.mods.fml.common.asm.transformers.MarkerTransformer",
                    "cpw.mods.fml.common.asm.transformers.SideTransformer",
                    "cpw.mods.fml.common.asm.transformers.EventSubscriptionTransformer",
                    "cpw.mods.fml.common.asm.transformers.AccessTransformer",
                    "net.minecraftforge.transformers.ForgeAccessTransformer",
                    "cpw.mods.fml.common.asm.transformers.ModAccessTransformer",
                    "cpw.mods.fml.common.asm.transformers.ItemStackTransformer")) {
                loader.registerTransformer(transformer);
            }
            loader.registerTransformer("net.minecraftforge.classloading.FluidIdTransformer");
            // Register the access transformers collected by the core mod manager.
            Field accessTransformers = CoreModManager.class.getDeclaredField("accessTransformers");
            accessTransformers.setAccessible(true);
            for (Object transformer : (List<?>) accessTransformers.get(null)) {
                loader.registerTransformer((String) transformer);
            }
            loader.registerTransformer("github.com.gengyoubo.mfcl.legacy1710.GuiCaptureTransformer");
            completed.add(stage);

            stage = "VANILLA_BOOTSTRAP";
            // Data is injected before Loader.instance() is called; Bootstrap is then loaded
            // through the launch loader and invoked reflectively.
            cpw.mods.fml.common.Loader.injectData(
                cpw.mods.fml.relauncher.FMLInjectionData.data());
            cpw.mods.fml.common.Loader.instance();
            Class<?> bootstrap = loader.loadClass("net.minecraft.init.Bootstrap");
            bootstrap.getMethod("func_151354_b").invoke(null);
            completed.add(stage);

            stage = "FORGE_INITIALIZATION";
            // The proxy answers by method name only, so overloads that share a name get the same
            // answer.
            cpw.mods.fml.common.IFMLSidedHandler sided =
                (cpw.mods.fml.common.IFMLSidedHandler) Proxy.newProxyInstance(
                    loader, new Class<?>[] {cpw.mods.fml.common.IFMLSidedHandler.class},
                    new InvocationHandler() {
                        @Override public Object invoke(Object proxy, Method method,
                                Object[] args) throws Throwable {
                            String n = method.getName();
                            if (n.equals("getSide")) return Side.CLIENT;
                            if (n.equals("showGuiScreen")) {
                                // Looks up LegacyGuiGraphics.showScreen through the launch loader
                                // on every call and passes the screen as its only argument.
                                loader.loadClass("github.com.gengyoubo.mfcl" +
                                    ".bridge.LegacyGuiGraphics")
                                    .getMethod("showScreen", Object.class)
                                    .invoke(null, args[0]);
                                return null;
                            }
                            if (n.equals("stripSpecialChars")) {
                                // Removes each section sign followed by one character from 0-9,
                                // A-F, K-O or R, ignoring case, so a section sign, then a, then Hi
                                // becomes Hi.
                                return ((String) args[0]).replaceAll(
                                    "(?i)\u00a7[0-9A-FK-OR]", "");
                            }
                            if (n.equals("getAdditionalBrandingInformation")) {
                                return Collections.emptyList();
                            }
                            if (n.equals("toString")) {
                                return "MFCL embedded client sided handler";
                            }
                            // haltGame and displayMissingMods throw with their arguments in the
                            // message; other void methods do nothing, boolean methods answer
                            // false, and anything else throws UnsupportedOperationException.
                            if (method.getReturnType() == void.class
                                    && (n.equals("haltGame") || n.equals("displayMissingMods"))) {
                                throw new IllegalStateException(
                                    "Legacy sided handler failure: " + Arrays.toString(args));
                            }
                            if (method.getReturnType() == void.class) return null;
                            if (method.getReturnType() == boolean.class) return false;
                            throw new UnsupportedOperationException(
                                "Legacy client service is not connected: " + method);
                        }
                    });
            // The caller's client initializer runs right after beginLoading, inside
            // FORGE_INITIALIZATION, so its failures are attributed to that stage.
            cpw.mods.fml.common.FMLCommonHandler.instance().beginLoading(sided);
            initializeClient.run();
            completed.add(stage);

            stage = "CONSTRUCTING";
            cpw.mods.fml.common.Loader.instance().loadMods();
            completed.add(stage);

            stage = "PREINITIALIZATION";
            cpw.mods.fml.common.Loader.instance().preinitializeMods();
            completed.add(stage);

            stage = "INITIALIZATION_POSTINITIALIZATION";
            cpw.mods.fml.common.Loader.instance().initializeMods();
            completed.add(stage);
            // Sealing happens only after initialization; LegacyRegistrationSeal.check, which the
            // transformer inserts at the start of GameData.registerItem and registerBlock, runs
            // against this seal on later registrations.
            LegacyRegistrationSeal.seal();
            result.put("registrationSealed", true);
            List<String> modIds = new ArrayList<String>();
            Map<String, String> modVersions = new LinkedHashMap<String, String>();
            // A repeated mod id would appear twice in loadedMods but keep only its last version in
            // loadedModVersions.
            for (cpw.mods.fml.common.ModContainer mod :
                    cpw.mods.fml.common.Loader.instance().getActiveModList()) {
                modIds.add(mod.getModId());
                modVersions.put(mod.getModId(), mod.getVersion());
            }
            result.put("loadedMods", modIds);
            result.put("loadedModVersions", modVersions);
            result.put("legacyFmlStarted", true);
            // AVAILABLE replaces the stage name only on success; on failure, stage keeps the name
            // of the step that threw.
            result.put("stage", "AVAILABLE");
        } catch (Throwable e) {
            // Reflective calls wrap failures in InvocationTargetException, so nested wrappers are
            // peeled off to report the exception thrown inside.
            Throwable failure = e;
            while (failure instanceof InvocationTargetException
                    && failure.getCause() != null) {
                failure = failure.getCause();
            }
            result.put("stage", stage);
            result.put("legacyFmlStarted", false);
            result.put("failure", failure.toString());
            Throwable rootCause = failure;
            // Guards against cyclic cause chains.
            Set<Throwable> causes = Collections.newSetFromMap(
                new IdentityHashMap<Throwable, Boolean>());
            // Stops at a throwable with no cause, or when one repeats: for A caused by B caused by
            // A, the walk goes A, B, A, finds A already in the set and stops at A.
            while (rootCause.getCause() != null && causes.add(rootCause)) {
                rootCause = rootCause.getCause();
            }
            result.put("rootCause", rootCause.toString());
            StringWriter trace = new StringWriter();
            // The trace is printed for the unwrapped failure, not for the reflection wrapper.
            failure.printStackTrace(new PrintWriter(trace));
            result.put("stackTrace", trace.toString());
        }
        // This line and the audit read sit outside the try, so a ClassCastException from the cast
        // propagates to the caller.
        result.put("legacyClientReady", false);
        result.put("transformations",
            ((LegacyLaunchLoader) Launch.classLoader).transformationAudit());
        return result;
    }

    /**
     * Sets a static field declared on owner itself, with access checks switched off;
     * getDeclaredField does not find inherited fields.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
