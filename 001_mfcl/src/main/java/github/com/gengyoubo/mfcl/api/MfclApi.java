/*
 * Static facade over a single RuntimeProvider found with ServiceLoader. With no provider, every
 * query returns an empty result instead of failing.
 */
package github.com.gengyoubo.mfcl.api;

import github.com.gengyoubo.mfcl.api.spi.RuntimeProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Consumer;

/** Public entry point for querying the MFCL legacy runtime and loaded legacy mods. */
public final class MfclApi {
    public static final int API_VERSION = 1;
    private MfclApi() {}

    /**
     * The nested holder delays the ServiceLoader lookup until the first API call, and the JVM runs
     * it only once.
     */
    private static final class Provider {
        static final Optional<RuntimeProvider> INSTANCE = load();
        private static Optional<RuntimeProvider> load() {
            Iterator<RuntimeProvider> providers = ServiceLoader.load(
                    RuntimeProvider.class, MfclApi.class.getClassLoader()).iterator();
            if (!providers.hasNext()) return Optional.empty();
            RuntimeProvider provider = providers.next();
            // Throwing inside static initialization makes the first call fail with
            // ExceptionInInitializerError, and later calls fail when the class is used again.
            if (providers.hasNext()) throw new IllegalStateException("Multiple MFCL runtime providers");
            return Optional.of(provider);
        }
    }

    public static Optional<LegacyRuntime> runtime() { return Provider.INSTANCE.flatMap(RuntimeProvider::current); }
    public static Map<String, LegacyModInfo> loadedMods() {
        // Without a provider this is an immutable empty map.
        return Provider.INSTANCE.map(RuntimeProvider::loadedMods).orElseGet(Map::of);
    }
    public static Optional<LegacyModInfo> mod(String id) {
        return Optional.ofNullable(loadedMods().get(Objects.requireNonNull(id)));
    }
    public static boolean isModLoaded(String id) { return mod(id).isPresent(); }

    /** Registers a listener for runtime readiness; closing the result unregisters it. */
    public static AutoCloseable whenReady(Consumer<LegacyRuntime> listener) {
        Objects.requireNonNull(listener);
        // Without a provider the listener is never called and the returned handle closes as a
        // no-op.
        return Provider.INSTANCE.map(provider -> provider.whenReady(listener))
                .orElseGet(() -> () -> {});
    }
}
