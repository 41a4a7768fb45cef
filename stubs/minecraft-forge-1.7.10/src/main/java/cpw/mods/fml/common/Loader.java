// Stand-in for FML 1.7.10's cpw.mods.fml.common.Loader: finds the @Mod classes in the mod jars on the launch loader and runs their lifecycle events.
package cpw.mods.fml.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import cpw.mods.fml.common.event.FMLConstructionEvent;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.LanguageRegistry;
import cpw.mods.fml.relauncher.FMLInjectionData;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.launchwrapper.Launch;

public final class Loader {
    private static final byte[] MOD = "Lcpw/mods/fml/common/Mod;".getBytes(StandardCharsets.US_ASCII);
    private static Loader instance;
    private final List<ModContainer> mods = new ArrayList<ModContainer>();
    private ModContainer active;

    /** FML's version data; the stand-in needs none of it. */
    public static void injectData(Object... data) {}

    public static Loader instance() {
        if (instance == null) instance = new Loader();
        return instance;
    }

    public void loadMods() throws Exception {
        ClassLoader loader = Launch.classLoader;
        for (String container : FMLInjectionData.containers) {
            mods.add((ModContainer) Class.forName(container, true, loader).newInstance());
        }
        String own = Loader.class.getProtectionDomain().getCodeSource().getLocation().toString();
        for (URL url : Launch.classLoader.getURLs()) {
            // Only jar files on the launch class loader are scanned, while FML also searches the
            // mods folder and class directories.
            if (!url.getProtocol().equals("file") || !url.getPath().endsWith(".jar") || url.toString().equals(own)) continue;
            File file = new File(url.toURI());
            JarFile jar = new JarFile(file);
            try {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String name = entries.nextElement().getName();
                    if (!name.endsWith(".class") || !annotated(jar, name)) continue;
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                    if (!type.isAnnotationPresent(Mod.class)) continue;
                    FMLModContainer mod = new FMLModContainer(type, file);
                    // Mods keep discovery order, while FML sorts them by declared dependencies
                    // before sending events.
                    mods.add(mod);
                    LanguageRegistry.instance().loadLanguagesFor(mod);
                }
            } finally {
                jar.close();
            }
        }
        post(new FMLConstructionEvent());
    }

    public void preinitializeMods() throws Exception {
        post(new FMLPreInitializationEvent());
    }

    public void initializeMods() throws Exception {
        post(new FMLInitializationEvent());
        post(new FMLPostInitializationEvent());
    }

    public List<ModContainer> getActiveModList() {
        return mods;
    }

    /** The mods by id. */
    public Map<String, ModContainer> getIndexedModList() {
        Map<String, ModContainer> indexed = new LinkedHashMap<String, ModContainer>();
        for (ModContainer mod : mods) indexed.put(mod.getModId(), mod);
        return indexed;
    }

    public List<ModContainer> getModList() {
        // The live list is returned, so callers can change it, while FML returns an immutable
        // copy.
        return mods;
    }

    /** The mod whose event handler runs. */
    public ModContainer activeModContainer() {
        return active;
    }

    private void post(Object event) throws Exception {
        for (ModContainer mod : mods) {
            if (!(mod instanceof FMLModContainer)) continue;
            active = mod;
            try {
                ((FMLModContainer) mod).handle(event);
            } finally {
                active = null;
            }
        }
    }

    private static boolean annotated(JarFile jar, String name) throws Exception {
        InputStream in = jar.getInputStream(jar.getEntry(name));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        in.close();
        byte[] bytes = out.toByteArray();
        outer:
        for (int i = 0; i <= bytes.length - MOD.length; i++) {
            for (int j = 0; j < MOD.length; j++) if (bytes[i + j] != MOD[j]) continue outer;
            return true;
        }
        return false;
    }
}
