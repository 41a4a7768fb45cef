/*
 * Enforces a one-way lifecycle for legacy registrations. Keyed declarations are collected, sealed
 * into a snapshot and each bound to a modern key; keys can be resolved only after every
 * declaration is bound. Every public method is synchronized on the instance and checked against
 * the current stage, so a call out of order throws. fail moves to a terminal failed stage from any
 * stage, after which resolve and every other staged call throw with the recorded cause attached.
 */
package github.com.gengyoubo.mfcl.legacy.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class RegistrationBarrier<T> {
    private enum Stage {COLLECTING, SEALED, BINDING, COMPLETE, FAILED}
    private Stage stage = Stage.COLLECTING;
    private final Map<String, T> declarations = new LinkedHashMap<>();
    private final Map<String, String> bindingKeys = new LinkedHashMap<>();
    private Throwable failure;

    /**
     * A null key or declaration throws; a duplicate key throws and keeps the first declaration.
     */
    public synchronized void declare(String key, T declaration) {
        require(Stage.COLLECTING);
        if (declarations.putIfAbsent(Objects.requireNonNull(key), Objects.requireNonNull(declaration)) != null)
            throw new IllegalStateException("Duplicate legacy declaration: " + key);
    }

    /**
     * Returns a read-only copy in declaration order, so bindings made later do not alter it.
     */
    public synchronized Map<String, T> seal() {
        require(Stage.COLLECTING);
        stage = Stage.SEALED;
        return Collections.unmodifiableMap(new LinkedHashMap<>(declarations));
    }

    public synchronized void beginBinding() {
        require(Stage.SEALED);
        stage = Stage.BINDING;
    }

    public synchronized void bind(String key, String modernKey) {
        require(Stage.BINDING);
        if (!declarations.containsKey(key))
            throw new IllegalArgumentException("Unknown legacy declaration: " + key);
        // Several legacy keys may bind to the same modern key; only rebinding the same legacy key
        // is rejected.
        if (bindingKeys.putIfAbsent(key, Objects.requireNonNull(modernKey)) != null)
            throw new IllegalStateException("Already bound: " + key);
    }

    public synchronized void complete() {
        require(Stage.BINDING);
        // bind accepts only declared keys, each once, so equal sizes mean every declaration is
        // bound. With three declarations and two bindings, this throws.
        if (bindingKeys.size() != declarations.size())
            throw new IllegalStateException("Unbound legacy declarations remain");
        stage = Stage.COMPLETE;
    }

    public synchronized String resolve(String key) {
        if (stage == Stage.FAILED)
            throw new IllegalStateException("Legacy registration failed", failure);
        require(Stage.COMPLETE);
        String binding = bindingKeys.get(key);
        if (binding == null)
            throw new IllegalStateException("Legacy declaration has not been bound: " + key);
        return binding;
    }

    public synchronized void fail(Throwable cause) {
        // A repeated call replaces the stored cause.
        failure = Objects.requireNonNull(cause);
        stage = Stage.FAILED;
    }

    private void require(Stage expected) {
        if (stage != expected)
            throw new IllegalStateException("Legacy registration phase " + stage + "; expected " + expected, failure);
    }
}
