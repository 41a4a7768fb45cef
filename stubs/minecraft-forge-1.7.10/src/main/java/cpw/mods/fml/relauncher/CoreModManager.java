// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.CoreModManager: loads core plugins and wraps them as tweakers.
package cpw.mods.fml.relauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

/**
 * Loads a core plugin, passes it the launch data, runs its setup hook and wraps it as a tweaker.
 * Plugin annotations are never read, so exclusions and sorting indexes have no effect.
 */
public final class CoreModManager {
    private static File mcDir;
    private static boolean deobfuscatedEnvironment;
    private static List<ITweaker> loadPlugins = new ArrayList<ITweaker>();
    private static final List<String> accessTransformers = new ArrayList<String>();

    private CoreModManager() {}

    /** The wrapper of a loaded plugin; as a tweaker it registers the plugin's transformers. */
    public static final class FMLPluginWrapper implements ITweaker {
        private final String name;
        private final IFMLLoadingPlugin coreModInstance;

        FMLPluginWrapper(String name, IFMLLoadingPlugin coreModInstance) {
            this.name = name;
            this.coreModInstance = coreModInstance;
        }

        @Override
        public void injectIntoClassLoader(LaunchClassLoader classLoader) {
            String[] transformers = coreModInstance.getASMTransformerClass();
            if (transformers != null) for (String transformer : transformers) classLoader.registerTransformer(transformer);
        }
    }

    private static FMLPluginWrapper loadCoreMod(LaunchClassLoader classLoader, String coreModClass, File location) {
        try {
            IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(coreModClass, true, classLoader).newInstance();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("mcLocation", mcDir);
            data.put("coremodList", loadPlugins);
            data.put("runtimeDeobfuscationEnabled", !deobfuscatedEnvironment);
            data.put("coremodLocation", location);
            data.put("classLoader", classLoader);
            plugin.injectData(data);
            String setup = plugin.getSetupClass();
            if (setup != null) {
                IFMLCallHook hook = (IFMLCallHook) Class.forName(setup, true, classLoader).newInstance();
                hook.injectData(data);
                hook.call();
            }
            if (plugin.getAccessTransformerClass() != null) accessTransformers.add(plugin.getAccessTransformerClass());
            // FML takes the name from the plugin's Name annotation when present and falls back to
            // this simple class name. Here the class name is always used.
            String name = coreModClass.substring(coreModClass.lastIndexOf('.') + 1);
            FMLPluginWrapper wrapper = new FMLPluginWrapper(name, plugin);
            loadPlugins.add(wrapper);
            return wrapper;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Plugins keep their load order. */
    private static void sortCoreMods() {}
}
