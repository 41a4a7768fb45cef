/*
 * Keeps an ordered registry of hooks keyed by id and fans each player lifecycle call out to them
 * in registration order. Every call works on a snapshot taken under the lock, so hooks run without
 * holding it and registrations made meanwhile take effect on the next call.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LegacyPlayerState {
    /**
     * Every method except id defaults to doing nothing; enter must return a non-null closeable.
     */
    public interface Hooks {
        default AutoCloseable enter(Object world) throws Exception { return () -> { }; }
        default void initialize(Object player) throws Exception { }
        default void save(Object player, Object nbt) throws Exception { }
        default void load(Object player, Object nbt) throws Exception { }
        default void synchronize(Object player) throws Exception { }
        String id();
    }

    private final Map<String, Hooks> hooks = new LinkedHashMap<>();
    public synchronized AutoCloseable register(Hooks value) {
        // Ids are unique; a second hook with an existing id is refused and the first one stays.
        if (hooks.putIfAbsent(value.id(), value) != null) {
            throw new IllegalArgumentException("Player state hook already registered: " + value.id());
        }
        return () -> {
            synchronized (LegacyPlayerState.this) {
                // Removes only if this same hook is still mapped, so closing twice, or after
                // another hook took the id, changes nothing.
                hooks.remove(value.id(), value);
            }
        };
    }
    private synchronized List<Hooks> snapshot() { return List.copyOf(hooks.values()); }

    public AutoCloseable enter(Object world) throws Exception {
        List<AutoCloseable> scopes = new ArrayList<>();
        try {
            // A null scope from a hook fails here, and the scopes opened so far are closed in
            // reverse before the error is rethrown.
            for (Hooks hook : snapshot()) scopes.add(Objects.requireNonNull(hook.enter(world)));
        } catch (Exception | Error error) {
            close(scopes, error);
            throw error;
        }
        return () -> close(scopes, null);
    }

    // Closes scopes in reverse order; rethrows only when no primary failure was given.
    private static void close(List<AutoCloseable> scopes, Throwable primary) throws Exception {
        Throwable failure = primary;
        for (int index = scopes.size() - 1; index >= 0; index--) {
            try { scopes.get(index).close(); }
            catch (Exception | Error error) {
                // The first close failure is the one later thrown and later ones are attached to
                // it as suppressed; when a primary is given, failures attach to it and the caller
                // rethrows it.
                if (failure == null) failure = error;
                else if (error != failure) failure.addSuppressed(error);
            }
        }
        if (primary == null) {
            if (failure instanceof Exception exception) throw exception;
            if (failure instanceof Error error) throw error;
        }
    }
    public void initialize(Object player) throws Exception {
        // A hook that throws stops the hooks after it from running; save, load and synchronize
        // behave the same way.
        for (Hooks hook : snapshot()) hook.initialize(player);
    }
    public void save(Object player, Object nbt) throws Exception {
        for (Hooks hook : snapshot()) hook.save(player, nbt);
    }
    public void load(Object player, Object nbt) throws Exception {
        for (Hooks hook : snapshot()) hook.load(player, nbt);
    }
    public void synchronize(Object player) throws Exception {
        for (Hooks hook : snapshot()) hook.synchronize(player);
    }
}
