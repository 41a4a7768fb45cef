/*
 * Implements the developer-facing LegacyRuntime over objects loaded by a separate legacy class
 * loader. Most operations run through call, which enters the supplied Scope, rejects work after
 * close, and turns any non-fatal failure into a LegacyAccessException plus a bounded diagnostic
 * entry. Legacy objects cross the boundary as Reference wrappers that may carry Guards; raw
 * unwraps a reference and checks its guards, while argument and result convert values in both
 * directions for AccessorEngine and pass guards on to derived references. Host representations,
 * languages and player access start unset and are installed afterwards; close clears the open flag
 * inside the scope, drops every mapping and unpublishes the runtime.
 */
package github.com.gengyoubo.mfcl.internal.api;

import github.com.gengyoubo.mfcl.api.LegacyAccessException;
import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyLanguages;
import github.com.gengyoubo.mfcl.api.LegacyMappings;
import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

public final class LegacyApiRuntime implements LegacyRuntime, AutoCloseable {
    @FunctionalInterface
    public interface Scope {
        <T> T call(Callable<T> work) throws Exception;
    }

    public interface Values {
        Set<String> keys(Registry registry) throws Exception;

        Object find(Registry registry, String key) throws Exception;

        Object stack(LegacyStack stack) throws Exception;

        LegacyStack snapshot(Object stack) throws Exception;
    }

    /**
     * Pins a reference to the thread that created it and to a liveness test; raw runs check for
     * each guard on every unwrap.
     */
    record Guard(Thread thread, BooleanSupplier alive) {
        void check() {
            if (thread != Thread.currentThread()) {
                throw new IllegalStateException("Borrowed legacy object used on a different thread");
            }
            if (!alive.getAsBoolean()) {
                throw new IllegalStateException("Borrowed legacy object is no longer bound");
            }
        }
    }

    private final ClassLoader loader;
    private final Scope scope;
    private final Values values;
    private final Set<String> mods;
    private final ArrayDeque<Diagnostic> diagnostics = new ArrayDeque<>();
    private final Conversions mappings = new Conversions();
    /**
     * volatile so isOpen and checkOpen on other threads see close; it is only ever set to false.
     */
    private volatile boolean open = true;
    /**
     * These three start null, and the matching accessors fail until their install methods have
     * run.
     */
    private PlayerAccess playerAccess;
    private LegacyHostRepresentations hostRepresentations;
    private LegacyLanguages languages;

    public void installHostRepresentations(LegacyHostRepresentations representations) {
        hostRepresentations = Objects.requireNonNull(representations);
    }

    @Override
    public LegacyHostRepresentations hostRepresentations() {
        checkOpen();
        return Objects.requireNonNull(hostRepresentations, "Host representations are unavailable");
    }

    public void installLanguages(LegacyLanguages languages) {
        this.languages = Objects.requireNonNull(languages);
    }

    @Override
    public LegacyLanguages languages() {
        checkOpen();
        return Objects.requireNonNull(languages, "Legacy languages are unavailable");
    }

    public interface PlayerAccess {
        <T> T run(Object hostPlayer, Function<LegacyObject, T> operation);
    }

    public void installPlayerAccess(PlayerAccess access) {
        playerAccess = Objects.requireNonNull(access);
    }

    @Override
    public <T> T withPlayer(Object hostPlayer, Function<LegacyObject, T> operation) {
        Objects.requireNonNull(hostPlayer);
        Objects.requireNonNull(operation);
        // The null check runs inside call, so missing player access is recorded as a PLAYER_ACTION
        // diagnostic and surfaces as LegacyAccessException.
        return call("PLAYER_ACTION", "withPlayer", () -> {
            if (playerAccess == null) {
                throw new UnsupportedOperationException("Player access is unavailable");
            }
            return playerAccess.run(hostPlayer, operation);
        });
    }

    /**
     * raw accepts only this class, and owner() ties each instance to the runtime that made it; the
     * guard list is copied, so later edits to the caller's list have no effect.
     */
    private final class Reference implements LegacyObject {
        final Object value;
        final List<Guard> guards;

        Reference(Object value, List<Guard> guards) {
            this.value = value;
            this.guards = List.copyOf(guards);
        }

        LegacyApiRuntime owner() {
            return LegacyApiRuntime.this;
        }

        @Override
        public String typeName() {
            // The legacy object's runtime class name, also used as the operation name in
            // STACK_EXPORT diagnostics.
            return value.getClass().getName();
        }

        @Override
        public String toString() {
            return "LegacyObject[" + typeName() + "]";
        }
    }

    public LegacyApiRuntime(
        ClassLoader loader,
        Scope scope,
        Values values,
        Set<String> mods) {
        this.loader = Objects.requireNonNull(loader);
        this.scope = Objects.requireNonNull(scope);
        this.values = Objects.requireNonNull(values);
        // The mod set is copied once here, so loadedMods returns a fixed immutable set.
        this.mods = Set.copyOf(mods);
    }

    ClassLoader loader() {
        return loader;
    }

    // True if the type was loaded by the legacy loader or one of its parents below the platform loader.
    boolean owns(Class<?> type) {
        ClassLoader domain = loader;
        // A null parent ends the walk, so classes from the bootstrap loader are never counted as
        // owned.
        while (domain != null && domain != ClassLoader.getPlatformClassLoader()) {
            if (type.getClassLoader() == domain) {
                return true;
            }
            domain = domain.getParent();
        }
        return false;
    }

    private void checkOpen() {
        if (!open) {
            throw new IllegalStateException("Legacy runtime is closed");
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public String sourceVersion() {
        return "1.7.10";
    }

    @Override
    public Set<String> loadedMods() {
        return mods;
    }

    @Override
    public <T> T accessor(Class<T> contract) {
        return accessor(contract, null);
    }

    @Override
    public <T> T accessor(Class<T> contract, LegacyObject receiver) {
        // A new AccessorEngine is built for each bind, and the one-argument form passes a null
        // receiver.
        return call(
            "MLA_BIND",
            contract.getName(),
            () -> new AccessorEngine(this).bind(contract, receiver));
    }

    @Override
    public Set<String> registryKeys(Registry registry) {
        // The key set from Values is copied into an immutable set before it is returned.
        return call("REGISTRY", registry.name(), () -> Set.copyOf(values.keys(registry)));
    }

    @Override
    public Optional<LegacyObject> find(Registry registry, String key) {
        // A null from Values.find becomes an empty Optional; a found object gets an unguarded
        // reference.
        return call(
            "REGISTRY",
            registry + ":" + key,
            () -> Optional.ofNullable(reference(values.find(registry, key))));
    }

    @Override
    public LegacyObject stack(LegacyStack stack) {
        // Unlike find, a null here is an error: requireNonNull throws inside call, giving a
        // STACK_IMPORT diagnostic keyed by the stack's key.
        return call(
            "STACK_IMPORT",
            stack.key(),
            () -> Objects.requireNonNull(reference(values.stack(stack)), "Missing legacy stack"));
    }

    @Override
    public LegacyStack snapshot(LegacyObject stack) {
        // raw runs inside call, so a foreign reference or a failed guard surfaces as a
        // STACK_EXPORT LegacyAccessException.
        return call(
            "STACK_EXPORT",
            stack.typeName(),
            () -> values.snapshot(raw(stack)));
    }

    @Override
    public LegacyMappings mappings() {
        checkOpen();
        return mappings;
    }

    @Override
    public synchronized List<Diagnostic> diagnostics() {
        return List.copyOf(diagnostics);
    }

    /**
     * At most 64 entries are kept: when the deque is full the oldest is dropped first, so after 70
     * failures entries 7 through 70 remain.
     */
    public synchronized void note(String code, String operation, Throwable failure) {
        // Unwrap reflective invocation wrappers to record the underlying failure.
        while (failure instanceof InvocationTargetException && failure.getCause() != null) {
            failure = failure.getCause();
        }
        if (diagnostics.size() == 64) {
            diagnostics.removeFirst();
        }
        diagnostics.addLast(new Diagnostic(
            code,
            operation,
            failure.getClass().getName() + ": " + failure.getMessage()));
    }

    <T> T call(String code, String operation, Callable<T> work) {
        // checkOpen runs inside the scope, the same place close clears the flag.
        try {
            return scope.call(() -> {
                checkOpen();
                return work.call();
            });
        } catch (VirtualMachineError | ThreadDeath fatal) {
            throw fatal;
        } catch (Throwable e) {
            Throwable failure = e;
            // A LegacyAccessException from a nested call passes through unchanged, so it is
            // neither wrapped nor recorded twice.
            if (failure instanceof LegacyAccessException access) {
                throw access;
            }
            while (failure instanceof InvocationTargetException && failure.getCause() != null) {
                failure = failure.getCause();
            }
            // Fatal errors that arrive inside InvocationTargetException are rethrown as themselves
            // instead of being recorded.
            if (failure instanceof VirtualMachineError fatal) {
                throw fatal;
            }
            if (failure instanceof ThreadDeath threadDeath) {
                throw threadDeath;
            }
            note(code, operation, failure);
            throw new LegacyAccessException(code, operation, failure);
        }
    }

    /**
     * Plain references carry no guards and work on any thread until the runtime closes.
     */
    public LegacyObject reference(Object old) {
        return old == null ? null : new Reference(old, List.of());
    }

    /**
     * Captures the calling thread; alive is polled on every raw, so the caller decides when the
     * reference goes stale.
     */
    public LegacyObject borrowed(Object old, BooleanSupplier alive) {
        return old == null ? null : new Reference(old, List.of(new Guard(
            Thread.currentThread(), alive)));
    }

    public Object raw(LegacyObject object) {
        checkOpen();
        // Rejects any LegacyObject not made by this runtime, and runs every guard before handing
        // out the wrapped value.
        if (object instanceof Reference ref && ref.owner() == this) {
            ref.guards.forEach(Guard::check);
            return ref.value;
        }
        throw new IllegalArgumentException(
            "Reference belongs to a different runtime or was not created by MFCL");
    }

    /**
     * Validates each reference with raw before inheriting its guards, so a stale argument fails
     * first; nested Object arrays are searched recursively, and other values add nothing.
     */
    void collectGuards(Object object, List<Guard> guards) {
        LegacyObject reference = referenceOf(object);
        if (reference != null) {
            raw(reference);
            guards.addAll(((Reference) reference).guards);
        } else if (object instanceof Object[] array) {
            for (Object entry : array) {
                collectGuards(entry, guards);
            }
        }
    }

    /**
     * Finds the reference behind a LegacyObject or behind an AccessorEngine proxy, whose handler
     * exposes the reference it wraps.
     */
    private LegacyObject referenceOf(Object value) {
        if (value instanceof LegacyObject reference) {
            return reference;
        }
        if (value != null && Proxy.isProxyClass(value.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(value);
            if (handler instanceof AccessorEngine.Handler accessor) {
                return accessor.reference();
            }
        }
        return null;
    }

    /**
     * Turns an API-side value into what a legacy parameter of type expected accepts: references
     * and accessor proxies are unwrapped and type-checked, and arrays are rebuilt element by
     * element.
     */
    Object argument(Object value, Class<?> expected) {
        if (value == null) {
            if (expected.isPrimitive()) {
                throw new IllegalArgumentException("Null primitive argument");
            }
            return null;
        }
        LegacyObject reference = referenceOf(value);
        if (reference != null) {
            Object old = raw(reference);
            if (!expected.isInstance(old)) {
                throw new IllegalArgumentException(
                    "Wrong legacy argument type: " + expected.getName());
            }
            return old;
        }
        if (expected.isArray()) {
            int size = Array.getLength(value);
            // The copy has the expected component type, so an API array of references becomes an
            // array of the legacy type the parameter needs.
            Object copy = Array.newInstance(expected.getComponentType(), size);
            for (int i = 0; i < size; i++) {
                Array.set(copy, i, argument(Array.get(value, i), expected.getComponentType()));
            }
            return copy;
        }
        // Other values pass only for a primitive parameter, or when both parameter and value are
        // String; for example an Integer given for a legacy Object parameter is refused.
        if (!expected.isPrimitive() && (expected != String.class || !(value instanceof String))) {
            throw new IllegalArgumentException("Legacy reference required: " + expected.getName());
        }
        return value;
    }

    /**
     * Converts a legacy return value to apiType: new legacy values are wrapped in a Reference
     * carrying the call's guards, arrays are converted element by element, and values of other
     * types are returned as they are.
     */
    Object result(Object value, Class<?> apiType, List<Guard> guards) {
        if (value == null || apiType == void.class) {
            return null;
        }
        LegacyObject known = referenceOf(value);
        if (known != null) {
            if (apiType == LegacyObject.class) {
                return known;
            }
            if (apiType.isInterface() && apiType.isAnnotationPresent(LegacyType.class)) {
                // A proxy that already implements apiType is reused; otherwise the known reference
                // is rebound as that accessor interface.
                return apiType.isInstance(value) ? value : wrap(apiType, known);
            }
            return value;
        }
        if (apiType == LegacyObject.class) {
            return new Reference(value, guards);
        }
        if (apiType.isArray()) {
            int size = Array.getLength(value);
            Object copy = Array.newInstance(apiType.getComponentType(), size);
            for (int i = 0; i < size; i++) {
                Array.set(copy, i, result(
                    Array.get(value, i), apiType.getComponentType(), guards));
            }
            return copy;
        }
        if (apiType.isInterface() && apiType.isAnnotationPresent(LegacyType.class)) {
            return wrap(apiType, new Reference(value, guards));
        }
        return value;
    }

    /**
     * bind declares checked exceptions; runtime exceptions pass unchanged and checked ones are
     * wrapped in IllegalStateException.
     */
    private <T> T wrap(Class<T> apiType, LegacyObject reference) {
        try {
            return new AccessorEngine(this).bind(apiType, reference);
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot wrap legacy value as " + apiType.getName(), failure);
        }
    }

    @Override
    public void close() {
        // The flag is cleared and the mappings emptied inside the scope, under the same monitor
        // Conversions' synchronized methods use; remove runs afterwards and only unpublishes if
        // this runtime is the active one.
        try {
            scope.call(() -> {
                open = false;
                synchronized (mappings) {
                    mappings.entries.clear();
                }
                return null;
            });
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot close developer API", failure);
        }
        ApiRuntimeProvider.remove(this);
    }

    /**
     * Named host-to-legacy conversions kept in a map guarded by this object's monitor, which close
     * also takes while clearing it.
     */
    private final class Conversions implements LegacyMappings {
        private record Entry<H>(
            Class<H> type,
            Function<H, LegacyObject> toLegacy,
            Function<LegacyObject, H> toHost) {
            /**
             * type.cast rejects a host value of the wrong class, and call records that failure as
             * MAPPING_IMPORT.
             */
            LegacyObject from(Object host) {
                return toLegacy.apply(type.cast(host));
            }

            Object to(LegacyObject old) {
                return toHost.apply(old);
            }
        }

        private final Map<String, Entry<?>> entries = new LinkedHashMap<>();

        private synchronized Entry<?> entry(String key) {
            checkOpen();
            return Objects.requireNonNull(entries.get(key), "Unsupported mapping: " + key);
        }

        @Override
        public synchronized Set<String> supported() {
            checkOpen();
            return Set.copyOf(entries.keySet());
        }

        @Override
        public Optional<LegacyObject> toLegacy(String mapping, Object hostValue) {
            return call("MAPPING_IMPORT", mapping, () -> {
                // The requireNonNull on hostValue and raw on the converter's result run inside
                // call, so a null input or a stale or foreign result fails with a MAPPING_IMPORT
                // diagnostic.
                LegacyObject old = entry(mapping).from(Objects.requireNonNull(hostValue));
                if (old != null) {
                    raw(old);
                }
                return Optional.ofNullable(old);
            });
        }

        @Override
        public <H> Optional<H> toHost(String mapping, LegacyObject old, Class<H> hostType) {
            return call("MAPPING_EXPORT", mapping, () -> {
                // The reference is checked before the converter runs; a mapping registered for a
                // type can be read as that type or any supertype, but asking for a subclass fails.
                raw(old);
                Entry<?> entry = entry(mapping);
                if (!hostType.isAssignableFrom(entry.type)) {
                    throw new IllegalArgumentException("Wrong host type for " + mapping);
                }
                // A null from the converter becomes an empty Optional.
                return Optional.ofNullable(hostType.cast(entry.to(old)));
            });
        }

        @Override
        public synchronized <H> AutoCloseable register(
            String key,
            Class<H> hostType,
            Function<H, LegacyObject> toLegacy,
            Function<LegacyObject, H> toHost) {
            checkOpen();
            // Keys need namespace:path in lowercase letters, digits, underscore, dot or hyphen,
            // with slash also allowed in the path; mfcl:item_stack passes, Mfcl:item or item_stack
            // fails.
            if (!key.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
                throw new IllegalArgumentException("Expected namespaced mapping key");
            }
            Entry<H> entry = new Entry<>(
                Objects.requireNonNull(hostType),
                Objects.requireNonNull(toLegacy),
                Objects.requireNonNull(toHost));
            // The first registration of a key wins and any duplicate is refused.
            if (entries.putIfAbsent(key, entry) != null) {
                throw new IllegalArgumentException("Mapping already registered: " + key);
            }
            // The handle removes the key only while it still maps to this entry, so closing it
            // after the key was registered again leaves the newer entry.
            return () -> {
                synchronized (this) {
                    entries.remove(key, entry);
                }
            };
        }
    }
}
