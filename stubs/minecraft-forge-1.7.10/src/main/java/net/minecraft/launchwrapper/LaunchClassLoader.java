// Stand-in for launchwrapper's net.minecraft.launchwrapper.LaunchClassLoader: excluded prefixes go to the parent, the rest is read from its URLs and passed through the transformers.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

/**
 * Loads classes from its own URLs and sends excluded prefixes to its parent, but unlike
 * launchwrapper it keeps no cache of classes or resources, no set of failed names and no renaming
 * transformer.
 */
public class LaunchClassLoader extends URLClassLoader {
    private final ClassLoader parent = LaunchClassLoader.class.getClassLoader();
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final Set<String> classLoaderExceptions = new HashSet<String>();
    private final Set<String> transformerExceptions = new HashSet<String>();
    private final Map<Package, Manifest> packageManifests = new HashMap<Package, Manifest>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, null);
        // launchwrapper also sends org.lwjgl. to the parent by default.
        for (String prefix : new String[] {"java.", "sun.", "net.minecraft.launchwrapper.", "org.apache.logging."}) {
            classLoaderExceptions.add(prefix);
        }
        // launchwrapper also keeps javax., com.google.common. and several more prefixes away from
        // the transformers.
        transformerExceptions.add("org.objectweb.asm.");
    }

    public void addClassLoaderExclusion(String prefix) {
        classLoaderExceptions.add(prefix);
    }

    public void addTransformerExclusion(String prefix) {
        transformerExceptions.add(prefix);
    }

    public void registerTransformer(String transformerClassName) {
        // This throws on failure, unlike launchwrapper, which logs the error and carries on
        // without the transformer.
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public List<IClassTransformer> getTransformers() {
        return Collections.unmodifiableList(transformers);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        for (String prefix : classLoaderExceptions) {
            if (name.startsWith(prefix)) return parent.loadClass(name);
        }
        try {
            byte[] bytes = getClassBytes(name);
            boolean excluded = false;
            for (String prefix : transformerExceptions) excluded |= name.startsWith(prefix);
            if (!excluded) {
                for (IClassTransformer transformer : transformers) bytes = transformer.transform(name, name, bytes);
            }
            if (bytes == null) throw new ClassNotFoundException(name);
            URL resource = findResource(name.replace('.', '/') + ".class");
            CodeSource source = null;
            if (resource != null) {
                URLConnection connection = resource.openConnection();
                URL location = resource;
                Manifest manifest = null;
                if (connection instanceof JarURLConnection) {
                    location = ((JarURLConnection) connection).getJarFileURL();
                    manifest = ((JarURLConnection) connection).getManifest();
                }
                int dot = name.lastIndexOf('.');
                if (dot > 0 && getPackage(name.substring(0, dot)) == null) {
                    try {
                        Package defined = manifest == null
                            ? definePackage(name.substring(0, dot), null, null, null, null, null, null, null)
                            : definePackage(name.substring(0, dot), manifest, location);
                        if (manifest != null) packageManifests.put(defined, manifest);
                    } catch (IllegalArgumentException alreadyDefined) {
                        // Another thread defined it first.
                    }
                }
                source = new CodeSource(location, (CodeSigner[]) null);
            }
            return defineClass(name, bytes, 0, bytes.length, source);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    public byte[] getClassBytes(String name) throws IOException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) return null;
        URLConnection connection = resource.openConnection();
        connection.setUseCaches(false);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
