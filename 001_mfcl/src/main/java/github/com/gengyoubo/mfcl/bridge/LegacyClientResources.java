/*
 * Builds a legacy resource manager: an IMetadataSerializer with five section serializers
 * registered, a SimpleReloadableResourceManager around it, and a FileResourcePack list handed to
 * the manager in one call. External pack paths come first, followed by every local archive on a
 * URLClassLoader's class path that has an entry under assets/. The returned Context owns the packs
 * and closes them together.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Creates Minecraft's native resource manager with its metadata section
 * serializers registered.
 */
public final class LegacyClientResources {
    public record Context(Object manager, List<Closeable> packs)
            implements AutoCloseable {
        public Context { packs = List.copyOf(packs); }

        /**
         * Closes every pack even when one fails. The first IOException is thrown after the loop,
         * with any later ones attached as suppressed.
         */
        @Override public void close() throws IOException {
            IOException failure = null;
            for (Closeable pack : packs) {
                try { pack.close(); }
                catch (IOException error) {
                    if (failure == null) failure = error;
                    else failure.addSuppressed(error);
                }
            }
            if (failure != null) throw failure;
        }
    }

    private LegacyClientResources() {}

    /** Loads a FileResourcePack for every archive on the loader's class path that contains assets. */
    public static Context create(ClassLoader loader) throws Exception {
        return create(loader, List.of());
    }

    /** External resource packs are added before the loader's own archives. */
    public static Context create(ClassLoader loader, List<Path> externalPacks) throws Exception {
        Class<?> serializerType = loader.loadClass("net.minecraft.client.resources.data.IMetadataSerializer");
        Object serializer = serializerType.getConstructor().newInstance();
        Method register = serializerType.getMethod("func_110504_a",
                loader.loadClass("net.minecraft.client.resources.data.IMetadataSectionSerializer"), Class.class);
        // Each name X pairs XMetadataSectionSerializer with XMetadataSection in the data package;
        // for example, "Font" registers FontMetadataSectionSerializer for FontMetadataSection.
        for (String section : new String[]{"Texture", "Font", "Animation", "Pack", "Language"}) {
            String prefix = "net.minecraft.client.resources.data." + section + "MetadataSection";
            register.invoke(serializer, loader.loadClass(prefix + "Serializer").getConstructor().newInstance(), loader.loadClass(prefix));
        }
        Class<?> managerType = loader.loadClass("net.minecraft.client.resources.SimpleReloadableResourceManager");
        Object manager = managerType.getConstructor(serializerType).newInstance(serializer);
        ArrayList<Object> packs = new ArrayList<>();
        Constructor<?> packConstructor = loader.loadClass("net.minecraft.client.resources.FileResourcePack").getConstructor(File.class);
        for (Path path : externalPacks) packs.add(packConstructor.newInstance(path.toFile()));
        // Class path entries are scanned only for a URLClassLoader; any other loader contributes
        // no packs beyond externalPacks.
        if (loader instanceof URLClassLoader urls) {
            for (URL url : urls.getURLs()) {
                // Non-file URLs and directories are skipped. A regular file that cannot be opened
                // as a jar makes create throw.
                if (!url.getProtocol().equals("file")) continue;
                Path path = Path.of(url.toURI());
                if (!Files.isRegularFile(path)) continue;
                boolean assets = false;
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        // Stops at the first assets/ entry instead of reading the whole index.
                        if (entries.nextElement().getName().startsWith("assets/")) { assets = true; break; }
                    }
                }
                if (assets) packs.add(packConstructor.newInstance(path.toFile()));
            }
        }
        // The manager receives the packs in list order, so external packs precede class path
        // archives.
        managerType.getMethod("func_110541_a", List.class).invoke(manager, packs);
        // Each pack object is cast to Closeable, so a pack type that does not implement it fails
        // here.
        return new Context(manager, packs.stream().map(Closeable.class::cast).toList());
    }
}
