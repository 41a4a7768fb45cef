package github.com.gengyoubo.mfcl.bridge;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Target of the legacy LWJGL GL11/GL20/GL30 methods that GuiPlatformAdapter rewrites (texture and shader calls). */
public final class LegacyOpenGl {
    /** The host side of the legacy GL calls; {@code call} gets "name(descriptor)" and the boxed arguments. */
    public interface Backend extends AutoCloseable {
        Object call(String operation, Object[] arguments) throws Exception;

        void bootstrapComplete();

        Map<String, Object> verify(Class<?> gl11, Class<?> gl20) throws Exception;

        Map<String, Object> statistics();

        @Override void close() throws Exception;
    }

    private static final ClassValue<AtomicReference<Backend>> BACKENDS = new ClassValue<>() {
        @Override protected AtomicReference<Backend> computeValue(Class<?> type) { return new AtomicReference<>(); }
    };

    private LegacyOpenGl() {}

    /** Routes the calls of one legacy GL class (of one legacy class loader) to {@code backend}; null detaches. */
    public static void attach(Class<?> glClass, Backend backend) {
        BACKENDS.get(glClass).set(backend);
    }

    /**
     * Called by the rewritten legacy method. Without a backend (no host GL context, e.g. a headless boot) the call
     * does nothing and returns the zero value of its return type, boxed so the rewritten unboxing cannot fail.
     */
    public static Object invoke(Class<?> owner, String nameAndDescriptor, Object[] args) {
        Backend backend = BACKENDS.get(owner).get();
        Object result;
        try {
            result = backend == null ? null : backend.call(nameAndDescriptor, args);
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Legacy GL call failed: " + owner.getName() + "." + nameAndDescriptor, failure);
        }
        if (result != null) return result;
        return switch (nameAndDescriptor.substring(nameAndDescriptor.lastIndexOf(')') + 1)) {
            case "I" -> 0;
            case "Z" -> false;
            case "F" -> 0f;
            case "D" -> 0d;
            default -> null;
        };
    }
}
