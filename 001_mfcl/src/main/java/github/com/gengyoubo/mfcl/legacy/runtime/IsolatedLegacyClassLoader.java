/*
 * Loads classes child-first for the legacy world. Bridge-package classes come from the owner
 * loader so both sides share them, and java., jdk. and sun. names come from the platform parent.
 * Any other name is first searched in this loader's own URLs. The parent is used as a fallback
 * only for classes in java.* or jdk.* modules. One log4j factory class is rewritten as it is
 * defined.
 */
package github.com.gengyoubo.mfcl.legacy.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Objects;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Child-first loader for the retained 1.7.10 world. JRE internals stay on the
 * parent, while the explicit bridge contract remains the only loader-neutral
 * startup dependency that may be shared by both sides.
 */
public final class IsolatedLegacyClassLoader extends URLClassLoader {
    /**
     * Loader that supplies the bridge package, so bridge types have the same identity on the host
     * and legacy sides.
     */
    private final ClassLoader bridgeOwner;

    static {
        // Registers as parallel capable, so getClassLoadingLock gives a lock per class name
        // instead of locking the whole loader.
        registerAsParallelCapable();
    }

    public IsolatedLegacyClassLoader(URL[] inputs, ClassLoader bridgeOwner) {
        // With the platform loader as parent, application-classpath classes can only arrive
        // through the bridge rule or this loader's own URLs.
        super("mfcl-legacy-1710-tools", inputs, ClassLoader.getPlatformClassLoader());
        this.bridgeOwner = Objects.requireNonNull(bridgeOwner);
    }

    /*
     * Log4jContextFactory is rewritten so that createContextSelector always
     * returns a new BasicContextSelector, keeping a single logger context.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!name.equals("org.apache.logging.log4j.core.impl.Log4jContextFactory")) {
            return super.findClass(name);
        }
        // The bytes are read from this loader's own URLs, so the rewrite applies only when one of
        // the input jars contains the class.
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            throw new ClassNotFoundException(name);
        }
        try {
            URLConnection connection = resource.openConnection();
            connection.setUseCaches(false);
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            // COMPUTE_MAXS makes ASM recompute stack and local sizes, so the values given to
            // visitMaxs below are not relied on.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String methodName,
                        String descriptor, String signature, String[] exceptions) {
                    MethodVisitor method = super.visitMethod(access, methodName,
                            descriptor, signature, exceptions);
                    // The replacement body is written straight to the writer's method. Returning
                    // null then drops the original code, leaving only the code that constructs and
                    // returns a BasicContextSelector.
                    if (methodName.equals("createContextSelector")
                            && descriptor.equals(
                                    "()Lorg/apache/logging/log4j/core/selector/ContextSelector;")) {
                        method.visitCode();
                        method.visitTypeInsn(Opcodes.NEW,
                                "org/apache/logging/log4j/core/selector/BasicContextSelector");
                        method.visitInsn(Opcodes.DUP);
                        method.visitMethodInsn(Opcodes.INVOKESPECIAL,
                                "org/apache/logging/log4j/core/selector/BasicContextSelector",
                                "<init>", "()V", false);
                        method.visitInsn(Opcodes.ARETURN);
                        method.visitMaxs(2, 0);
                        method.visitEnd();
                        return null;
                    }
                    return method;
                }
            }, 0);
            byte[] transformed = writer.toByteArray();
            return defineClass(name, transformed, 0, transformed.length);
        } catch (IOException error) {
            throw new ClassNotFoundException(name, error);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                // Bridge classes are always delegated, never found locally, even if an input jar
                // contains them.
                if (name.startsWith("github.com.gengyoubo.mfcl.bridge.")) {
                    type = bridgeOwner.loadClass(name);
                } else if (name.startsWith("java.") || name.startsWith("jdk.")
                        || name.startsWith("sun.")) {
                    type = getParent().loadClass(name);
                } else {
                    // A class missing from the local URLs is taken from the parent only if its
                    // module is named java.* or jdk.*. A class in an unnamed module, whose name is
                    // null, or in any other module rethrows the local ClassNotFoundException.
                    try {
                        type = findClass(name);
                    } catch (ClassNotFoundException absent) {
                        Class<?> parent = getParent().loadClass(name);
                        String module = parent.getModule().getName();
                        if (module == null
                                || (!module.startsWith("java.") && !module.startsWith("jdk."))) {
                            throw absent;
                        }
                        type = parent;
                    }
                }
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }
}
