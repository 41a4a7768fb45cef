/*
 * A LaunchClassLoader subclass that chooses, for each class name, whether the root loader, a JDK
 * module or this loader supplies the class. It also lets registered byte adapters rewrite chosen
 * classes before they are defined. loadClass picks the source, and classes kept here go to
 * findClass. findClass hands a class to LaunchClassLoader unless an adapter targets its name, in
 * which case it runs every targeting adapter in registration order and defines the result itself.
 * Registered transformers are wrapped so that each change they make to a class's bytes is logged,
 * while getTransformers still reports the unwrapped instances.
 */
package github.com.gengyoubo.mfcl.legacy1710.boot;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.LaunchClassLoader;

public final class LegacyLaunchLoader extends LaunchClassLoader {

    /**
     * Serves the delegated prefixes in loadClass and instantiates adapter classes; its parent is
     * where jdkClass looks for platform classes.
     */
    private final ClassLoader root;
    private final List<String> audit = new ArrayList<>();
    /**
     * Keyed by identity: maps each audit wrapper in the pipeline back to the transformer it wraps.
     */
    private final Map<IClassTransformer, IClassTransformer> originals = new IdentityHashMap<>();
    public LegacyLaunchLoader(URL[] urls, ClassLoader root) throws Exception {
        super(urls);
        this.root = root;

        // The inherited exception set is emptied and refilled with exactly these prefixes;
        // loadClass sends the same prefixes, plus javax. when absent locally, to root.
        Field exceptions = LaunchClassLoader.class.getDeclaredField("classLoaderExceptions");
        exceptions.setAccessible(true);
        Set<String> classLoaderExceptions = (Set<String>) exceptions.get(this);
        classLoaderExceptions.clear();
        for (String prefix : Arrays.asList(
                "java.",
                "jdk.",
                "sun.",
                "com.sun.",
                "net.minecraft.launchwrapper.",
                "cpw.mods.fml.relauncher.",
                "org.apache.logging.",
                "github.com.gengyoubo.mfcl.bridge.",
                "github.com.gengyoubo.mfcl.legacy1710.boot.")) {
            classLoaderExceptions.add(prefix);
        }
        // Classes under these prefixes skip the transformer chain; the first covers this module's
        // own code, including the transformers registered below.
        addTransformerExclusion("github.com.gengyoubo.mfcl.legacy1710.");
        for (String prefix : Arrays.asList(
                "cpw.mods.fml.repackage.",
                "cpw.mods.fml.relauncher.",
                "cpw.mods.fml.common.asm.transformers.",
                "cpw.mods.fml.common.patcher.",
                "net.minecraftforge.classloading.",
                "net.minecraftforge.transformers.")) {
            addTransformerExclusion(prefix);
        }
        registerTransformer("github.com.gengyoubo.mfcl.legacy1710.ModernJavaTransformer");
        registerTransformer("github.com.gengyoubo.mfcl.legacy1710.LegacyReflectionTransformer");
        // Registration order is pipeline order, so ModernJavaTransformer sees each class before
        // LegacyReflectionTransformer. bytecodeAdapters is already non-null here because field
        // initializers run after super(urls) and before this body.
        registerBytecodeAdapter("github.com.gengyoubo.mfcl.legacy1710.boot.GuiPlatformAdapter");
    }
    private final List<LegacyBytecodeAdapter> bytecodeAdapters = new ArrayList<>();

    /**
     * The adapter class comes from root, not this loader, and needs a public no-argument
     * constructor.
     */
    public void registerBytecodeAdapter(String name) throws Exception {
        bytecodeAdapters.add((LegacyBytecodeAdapter) root.loadClass(name).getConstructor().newInstance());
    }
    /**
     * With no targeting adapter, LaunchClassLoader's findClass and its transformers handle the
     * class. Otherwise the raw bytes pass only through the adapters. The result is defined with a
     * CodeSource for the jar URL, after the package is defined from that jar's manifest. A class
     * found outside a jar gets a null CodeSource and no package definition.
     */
    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        boolean adapted = false;
        for (LegacyBytecodeAdapter adapter : bytecodeAdapters) if (adapter.targets(name)) adapted = true;
        if (!adapted) return super.findClass(name);
        try {
            byte[] bytes = super.getClassBytes(name);
            if (bytes == null) throw new ClassNotFoundException(name);
            for (LegacyBytecodeAdapter adapter : bytecodeAdapters) {
                if (adapter.targets(name)) bytes = adapter.adapt(name, bytes);
            }
            URL resource = super.findResource(name.replace('.', '/') + ".class");
            if (resource == null) throw new ClassNotFoundException(name);
            URLConnection connection = resource.openConnection();
            CodeSource source = null;
            if (connection instanceof JarURLConnection) {
                JarURLConnection jar = (JarURLConnection) connection;
                URL location = jar.getJarFileURL();
                String packageName = name.substring(0, name.lastIndexOf('.'));
                // getDefinedPackage is invoked by reflection; the package is defined only if this
                // loader has none yet.
                if (ClassLoader.class.getMethod("getDefinedPackage", String.class).invoke(this, packageName) == null) {
                    try {
                        definePackage(packageName, jar.getManifest(), location);
                    } catch (IllegalArgumentException concurrent) {
                        if (ClassLoader.class.getMethod("getDefinedPackage", String.class).invoke(this, packageName) == null) throw concurrent;
                    }
                }
                source = new CodeSource(location, (CodeSigner[]) null);
                // Stores the jar manifest under the Package in LaunchClassLoader's private map, so
                // readers of that map also see adapted classes.
                Field manifests = LaunchClassLoader.class.getDeclaredField("packageManifests");
                manifests.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Package, Manifest> packageManifests = (Map<Package, Manifest>) manifests.get(this);
                Package defined = (Package) ClassLoader.class.getMethod("getDefinedPackage", String.class).invoke(this, packageName);
                packageManifests.put(defined, jar.getManifest());
            }
            return defineClass(name, bytes, 0, bytes.length, source);
        } catch (IOException error) {
            throw new ClassNotFoundException(name, error);
        } catch (ReflectiveOperationException error) {
            throw new ClassNotFoundException(name, error);
        }
    }
    /**
     * Public entry to the protected defineClass, with no CodeSource or package setup; the
     * CodeChicken adapter rewrites a "defineClass" constant to this name.
     */
    public Class<?> defineLegacyClass(String name, byte[] bytes, int offset, int length) {
        return defineClass(name, bytes, offset, length);
    }
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The order is: a class already loaded, then root for the fixed prefixes, then a JDK
        // module class, then findClass. javax.swing.JFrame goes to root unless
        // javax/swing/JFrame.class is on this loader's path. In that case it reaches jdkClass and
        // still comes from the JDK if it lives in a java. or jdk. module.
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null) {
                if (name.startsWith("java.")
                        || (name.startsWith("javax.") && findResource(name.replace('.', '/') + ".class") == null)
                        || name.startsWith("jdk.")
                        || name.startsWith("sun.")
                        || name.startsWith("com.sun.")
                        || name.startsWith("net.minecraft.launchwrapper.")
                        || name.startsWith("cpw.mods.fml.relauncher.")
                        || name.startsWith("org.apache.logging.")
                        || name.startsWith("github.com.gengyoubo.mfcl.bridge.")
                        || name.startsWith("github.com.gengyoubo.mfcl.legacy1710.boot.")) {
                    found = root.loadClass(name);
                } else {
                    try {
                        found = jdkClass(name);
                    } catch (ClassNotFoundException absentPlatformClass) {
                        found = findClass(name);
                    }
                }
            }
            if (resolve) {
                resolveClass(found);
            }
            return found;
        }
    }
    /**
     * Takes a class from root's parent only if its module name starts with java. or jdk. A class
     * in an unnamed module, whose name is null, or in any other module is rejected, so loadClass
     * defines it here instead.
     */
    private Class<?> jdkClass(String name) throws ClassNotFoundException {
        Class<?> type = root.getParent().loadClass(name);
        try {
            Object module = Class.class.getMethod("getModule").invoke(type);
            String moduleName = (String) module.getClass().getMethod("getName").invoke(module);
            if (moduleName != null && (moduleName.startsWith("java.") || moduleName.startsWith("jdk."))) {
                return type;
            }
        } catch (ReflectiveOperationException failure) {
            throw new ClassNotFoundException(name, failure);
        }
        throw new ClassNotFoundException("Not a JDK module class: " + name);
    }
    /**
     * A size that did not grow by exactly one counts as a failed registration. The new entry at
     * index before is then swapped in the private list for an auditing wrapper.
     */
    @Override
    public void registerTransformer(String name) {
        int before = getTransformers().size();
        super.registerTransformer(name);
        if (getTransformers().size() != before + 1) {
            throw new IllegalStateException("Legacy transformer registration failed: " + name);
        }
        try {
            Field field = LaunchClassLoader.class.getDeclaredField("transformers");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<IClassTransformer> pipeline = (List<IClassTransformer>) field.get(this);
            IClassTransformer original = pipeline.get(before);
            IClassTransformer audited = new IClassTransformer() {
                @Override
                public byte[] transform(String originalName, String transformedName, byte[] bytes) {
                    byte[] result = original.transform(originalName, transformedName, bytes);
                    // Compares contents, not identity, so an equal copy logs nothing. An entry
                    // reads "<registered class name> -> <transformed class name>", and the list's
                    // own lock guards it.
                    if (!Arrays.equals(bytes, result)) synchronized (audit) { audit.add(name + " -> " + transformedName); }
                    return result;
                }
            };
            originals.put(audited, original);
            pipeline.set(before, audited);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    @Override
    public List<IClassTransformer> getTransformers() {
        List<IClassTransformer> result = new ArrayList<>();
        // Wrappers are mapped back to their originals, and the copy is unmodifiable, so callers
        // can't edit the real pipeline through it.
        for (IClassTransformer transformer : super.getTransformers()) result.add(originals.containsKey(transformer) ? originals.get(transformer) : transformer);
        return Collections.unmodifiableList(result);
    }
    public List<String> transformationAudit() {
        synchronized (audit) { return new ArrayList<>(audit); }
    }
}
