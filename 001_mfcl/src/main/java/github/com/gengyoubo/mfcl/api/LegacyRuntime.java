package github.com.gengyoubo.mfcl.api;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/** Public view of the legacy runtime; usable only while {@link #isOpen()} is true. */
public interface LegacyRuntime {
    /**
     * Only items and blocks can be listed or looked up by key.
     */
    enum Registry { ITEM, BLOCK }

    /** A warning reported by the runtime. */
    record Diagnostic(String code, String operation, String detail) {}

    boolean isOpen();
    String sourceVersion();
    Set<String> loadedMods();

    /** Accesses one of the exported utility domains. */
    <T> T accessor(Class<T> type);
    /** Accesses a utility domain bound to one legacy object. */
    <T> T accessor(Class<T> type, LegacyObject objectCapability);

    Set<String> registryKeys(Registry registry);
    Optional<LegacyObject> find(Registry registry, String key);
    /**
     * stack turns a payload into a legacy item stack; snapshot reads one back as a payload.
     */
    LegacyObject stack(LegacyStack stack);
    LegacyStack snapshot(LegacyObject legacyItemStack);
    LegacyMappings mappings();
    /**
     * These defaults throw UnsupportedOperationException. Callers must handle that for providers
     * that do not override them.
     */
    default LegacyHostRepresentations hostRepresentations() {
        throw new UnsupportedOperationException("This MFCL build does not provide host registry representations");
    }
    default LegacyLanguages languages() {
        throw new UnsupportedOperationException("This MFCL build does not provide legacy language supplements");
    }
    /** Runs an operation against the legacy view of a host player. */
    default <T> T withPlayer(Object hostPlayer, Function<LegacyObject, T> operation) {
        throw new UnsupportedOperationException("This MFCL build does not provide scoped player access");
    }
    List<Diagnostic> diagnostics();
}
