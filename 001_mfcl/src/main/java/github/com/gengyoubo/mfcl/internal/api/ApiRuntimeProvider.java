/*
 * Holds the single published LegacyApiRuntime and the loaded-mod map behind the class-wide lock
 * and serves them through RuntimeProvider. Listeners passed to whenReady while no open runtime is
 * published are queued and handed to the next publish; afterwards they run at once. Listener code
 * always runs outside the lock. LegacyApiRuntime.close calls remove, which clears both the runtime
 * and the mod map.
 */
package github.com.gengyoubo.mfcl.internal.api;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.spi.RuntimeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class ApiRuntimeProvider implements RuntimeProvider {
    private static LegacyApiRuntime active;
    private static Map<String, LegacyModInfo> mods = Map.of();
    private static final List<Consumer<LegacyRuntime>> pending = new ArrayList<>();

    public static synchronized void installMods(Map<String, LegacyModInfo> loaded) {
        mods = Map.copyOf(loaded);
    }

    @Override
    public Map<String, LegacyModInfo> loadedMods() {
        synchronized (ApiRuntimeProvider.class) {
            // Once the published runtime is closed the map is hidden, but before any publish the
            // map set by installMods is still returned.
            return active != null && !active.isOpen() ? Map.of() : mods;
        }
    }

    @Override
    public Optional<LegacyRuntime> current() {
        synchronized (ApiRuntimeProvider.class) {
            return active == null || !active.isOpen() ? Optional.empty() : Optional.of(active);
        }
    }

    @Override
    public AutoCloseable whenReady(Consumer<LegacyRuntime> listener) {
        LegacyApiRuntime ready;
        synchronized (ApiRuntimeProvider.class) {
            // ready is read under the lock, but deliver runs after the lock is released.
            ready = active;
            if (ready == null || !ready.isOpen()) {
                pending.add(listener);
                // The handle only unqueues the listener; once publish has taken it, closing the
                // handle does nothing.
                return () -> {
                    synchronized (ApiRuntimeProvider.class) {
                        pending.remove(listener);
                    }
                };
            }
        }
        deliver(ready, listener);
        return () -> {};
    }

    public static void publish(LegacyApiRuntime runtime) {
        List<Consumer<LegacyRuntime>> listeners;
        synchronized (ApiRuntimeProvider.class) {
            if (!runtime.isOpen()) {
                throw new IllegalStateException("Cannot publish closed runtime");
            }
            // Publishing the same open runtime twice is a no-op, and a closed predecessor can be
            // replaced even if remove has not run for it.
            if (active == runtime) {
                return;
            }
            if (active != null && active.isOpen()) {
                throw new IllegalStateException("A developer runtime is already published");
            }
            active = runtime;
            // The queue is copied and cleared inside the lock, so each pending listener is
            // delivered at most once.
            listeners = List.copyOf(pending);
            pending.clear();
        }
        listeners.forEach(listener -> deliver(runtime, listener));
    }

    static synchronized void remove(LegacyApiRuntime runtime) {
        if (active == runtime) {
            active = null;
            mods = Map.of();
        }
    }

    private static void deliver(
        LegacyApiRuntime runtime,
        Consumer<LegacyRuntime> listener) {
        try {
            listener.accept(runtime);
        } catch (VirtualMachineError | ThreadDeath fatal) {
            throw fatal;
        } catch (Throwable failure) {
            runtime.note("READY_CALLBACK", listener.getClass().getName(), failure);
            LogUtils.getLogger().error("MFCL developer API ready callback failed", failure);
        }
    }
}
