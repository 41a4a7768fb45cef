package github.com.gengyoubo.mfcl.api.spi;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/** Optional integration point for a legacy runtime backend. */
public interface RuntimeProvider {
    /**
     * Returns the legacy runtime that is currently available, if there is one.
     */
    Optional<LegacyRuntime> current();
    /** Registers a listener for the runtime; closing the handle unregisters it. */
    AutoCloseable whenReady(Consumer<LegacyRuntime> listener);

    /** Original legacy mods active for the current runtime. */
    default Map<String, LegacyModInfo> loadedMods() {
        // Providers that do not override this report no mods, as an immutable empty map.
        return Map.of();
    }
}
