/*
 * Builds a LegacyApiRuntime over a LegacyServices instance and then attaches its optional
 * facilities. create supplies the legacy class loader, services.items()::inLegacy as the runtime
 * Scope, and a Values implementation that reaches the legacy item and block registries by
 * reflection, then installs a LegacyLanguages view. installHostMappings is a later, separate step
 * that needs a ModernContentBridge: it installs host representations, player access, and the
 * mfcl:item_stack and mfcl:world mappings. Each language and host-representation method runs its
 * work inside runtime.call, so a failure is recorded as a diagnostic under the given code and
 * rethrown as LegacyAccessException.
 */
package github.com.gengyoubo.mfcl.internal.api;

import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyLanguages;
import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.HostRepresentations;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ApiRuntimeFactory {
    private ApiRuntimeFactory() {
    }

    /**
     * The languages are installed only after the runtime exists because each delegate captures
     * runtime to route its work through runtime.call.
     */
    public static LegacyApiRuntime create(LegacyServices services, Set<String> mods) {
        LegacyApiRuntime runtime = createRuntime(services, mods);
        runtime.installLanguages(new LegacyLanguages() {
            @Override
            public void supplement(String language, Map<String, String> entries) {
                // The language string is used as the diagnostic operation name, and the lambda
                // returns null only because call needs a value.
                runtime.call("LANGUAGE_SUPPLEMENT", language, () -> {
                    services.items().supplement(language, entries);
                    return null;
                });
            }

            @Override
            public void override(String language, Map<String, String> entries) {
                runtime.call("LANGUAGE_OVERRIDE", language, () -> {
                    services.items().override(language, entries);
                    return null;
                });
            }

            @Override
            public Set<String> missingKeys(String language) {
                return runtime.call("LANGUAGE_MISSING_KEYS", language, () -> services.items().missingKeys(language));
            }
        });
        return runtime;
    }

    private static LegacyApiRuntime createRuntime(LegacyServices services, Set<String> mods) {
        // The Scope given here wraps every runtime.call body and the runtime's close, and the
        // Values object below serves registryKeys, find, stack and snapshot.
        return new LegacyApiRuntime(
            services.loader(),
            services.items()::inLegacy,
            new LegacyApiRuntime.Values() {
                // Reads the static item or block registry field of the legacy game classes.
                private Object registry(LegacyRuntime.Registry kind) throws Exception {
                    // The class name and the static field name are picked by the same test, so any
                    // kind other than ITEM reads the block registry.
                    String type = kind == LegacyRuntime.Registry.ITEM
                        ? "net.minecraft.item.Item" : "net.minecraft.block.Block";
                    String field = kind == LegacyRuntime.Registry.ITEM
                        ? "field_150901_e" : "field_149771_c";
                    // get(null) reads a static field; the class is looked up through the legacy
                    // loader again on each call rather than cached.
                    return services.loader().loadClass(type).getField(field).get(null);
                }

                @Override
                public Set<String> keys(LegacyRuntime.Registry kind) throws Exception {
                    Object registry = registry(kind);
                    // The key set is fetched by method name on the registry's runtime class, and
                    // each key is kept as its toString form; the TreeSet sorts them and merges
                    // keys whose strings are equal.
                    Set<?> keys = (Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry);
                    TreeSet<String> result = new TreeSet<>();
                    keys.forEach(key -> result.add(key.toString()));
                    return result;
                }

                @Override
                public Object find(LegacyRuntime.Registry kind, String key) throws Exception {
                    // Unknown keys give null, which LegacyApiRuntime.find turns into an empty
                    // Optional; note that this reads and sorts the whole key set on every lookup.
                    if (!keys(kind).contains(key)) {
                        return null;
                    }
                    Object registry = registry(kind);
                    return registry.getClass().getMethod("func_82594_a", String.class)
                        .invoke(registry, key);
                }

                @Override
                public Object stack(LegacyStack stack) throws Exception {
                    // The API stack is copied field by field into a LegacyClientData.Stack and
                    // services.items().materialize builds the legacy object from it.
                    return services.items().materialize(
                        new LegacyClientData.Stack(
                            stack.key(),
                            stack.metadata(),
                            stack.count(),
                            "",
                            stack.snbt()));
                }

                @Override
                public LegacyStack snapshot(Object stack) throws Exception {
                    LegacyClientData.Stack value = services.items().snapshot(stack);
                    // Only the key, metadata, count and tag of the snapshot are carried into the
                    // returned LegacyStack.
                    return new LegacyStack(value.key(), value.metadata(), value.count(), value.tag());
                }
            },
            mods);
    }

    /**
     * Must run on a runtime returned by create; until it does, hostRepresentations() and
     * withPlayer fail and neither mfcl mapping is registered.
     */
    public static void installHostMappings(LegacyApiRuntime runtime, ModernContentBridge content) {
        LegacyServices services = content.services();
        HostRepresentations representations = content.hostRepresentations();
        runtime.installHostRepresentations(new LegacyHostRepresentations() {
            @Override
            public LegacyStack item(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.item(id));
            }

            @Override
            public LegacyStack block(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.block(id));
            }

            @Override
            public String entity(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.entity(id));
            }
        });
        runtime.installPlayerAccess(new LegacyApiRuntime.PlayerAccess() {
            @Override
            public <T> T run(Object host, Function<LegacyObject, T> operation) {
                // Only a ServerPlayer for which player.f_8924_.m_18695_() is true gets through;
                // any other host reaches the exception below, which withPlayer's call records as a
                // PLAYER_ACTION diagnostic.
                if (host instanceof ServerPlayer player && player.f_8924_.m_18695_()) {
                    // This flag backs the borrowed reference's guard, so the object handed to
                    // operation works only on this thread and only while this method is running.
                    AtomicBoolean alive = new AtomicBoolean(true);
                    try {
                        return content.withApiPlayer(
                            player,
                            old -> operation.apply(runtime.borrowed(old, alive::get)));
                    } finally {
                        // Clearing the flag in finally also covers a throwing operation, so a
                        // reference kept past the callback fails its guard check on any later raw.
                        alive.set(false);
                    }
                }
                throw new IllegalArgumentException(
                    "withPlayer requires a ServerPlayer on its owning server thread");
            }
        });
        // Export snapshots the legacy stack, passes it through content.gameplayStack and returns
        // an m_41777_() copy; both directions nest a runtime.call inside the one Conversions
        // opens, and the outer call rethrows the inner LegacyAccessException unchanged.
        runtime.mappings().register(
            "mfcl:item_stack",
            ItemStack.class,
            host -> runtime.call("MAPPING_IMPORT", "mfcl:item_stack", () -> {
                // When host.m_41619_() is true the import yields null, which Conversions.toLegacy
                // reports as an empty Optional.
                if (host.m_41619_()) {
                    return null;
                }
                // The host stack is copied with m_41777_() before conversion, and the materialized
                // legacy stack gets an unguarded reference.
                LegacyClientData.Stack value = content.gameplayStack(host.m_41777_());
                return runtime.reference(services.items().materialize(value));
            }),
            old -> runtime.call(
                "MAPPING_EXPORT",
                "mfcl:item_stack",
                () -> content.gameplayStack(
                    services.items().snapshot(runtime.raw(old))).m_41777_()));
        // World imports are borrowed references: the guard compares findBound(host) with the
        // object found now, so the reference fails on another thread or once the level is bound to
        // a different legacy world.
        runtime.mappings().register(
            "mfcl:world",
            Level.class,
            host -> {
                // A null binding gives a null reference from borrowed, so toLegacy returns an
                // empty Optional for an unbound level.
                Object old = services.worlds().findBound(host);
                return runtime.borrowed(old, () -> services.worlds().findBound(host) == old);
            },
            old -> (Level) services.worlds().host(runtime.raw(old)));
    }
}
