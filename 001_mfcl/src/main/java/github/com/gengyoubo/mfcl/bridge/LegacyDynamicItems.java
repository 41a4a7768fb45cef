/*
 * Keeps a registry of renderers that capture an item's drawing as primitives and text, held by ID
 * in registration order. register() hands back a handle that removes only that renderer. A lookup
 * requires at most one matching renderer and throws when two match; capture() delegates to the
 * match or returns empty when none matches. Every map access is synchronized on the instance.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Host-side extension point for item models that must be executed as live legacy renderers. */
public final class LegacyDynamicItems {
    public record Drawing(List<LegacyVertexStream.Primitive> primitives, List<LegacyWorldGraphics.Text> texts) {
        public Drawing { primitives = List.copyOf(primitives); texts = List.copyOf(texts); }
    }

    public interface Renderer {
        String id();
        boolean supports(String itemKey, String context);
        Optional<Drawing> capture(LegacyClientData.Stack stack, String context) throws Exception;
    }

    private final Map<String, Renderer> renderers = new LinkedHashMap<>();

    /**
     * A duplicate ID throws. remove(id, renderer) removes the entry only while it still maps to
     * this instance, so an old handle cannot unregister a newer renderer registered under the same
     * ID.
     */
    public synchronized AutoCloseable register(Renderer renderer) {
        if (renderers.putIfAbsent(renderer.id(), renderer) != null) {
            throw new IllegalArgumentException("Dynamic renderer already registered: " + renderer.id());
        }
        return () -> { synchronized (LegacyDynamicItems.this) { renderers.remove(renderer.id(), renderer); } };
    }

    /**
     * Calls supports() on every renderer while holding the lock, so ambiguity is detected even
     * after a first match.
     */
    private synchronized Renderer find(String itemKey, String context) {
        Renderer selected = null;
        for (Renderer renderer : renderers.values()) {
            if (!renderer.supports(itemKey, context)) continue;
            if (selected != null) throw new IllegalStateException("Ambiguous dynamic renderers for " + itemKey
                    + ": " + selected.id() + ", " + renderer.id());
            selected = renderer;
        }
        return selected;
    }

    public boolean supports(String itemKey, String context) { return find(itemKey, context) != null; }
    public Optional<Drawing> capture(LegacyClientData.Stack stack, String context) throws Exception {
        Renderer renderer = find(stack.key(), context);
        // A renderer that returns null instead of an Optional fails here with
        // NullPointerException.
        return renderer == null ? Optional.empty() : Objects.requireNonNull(renderer.capture(stack, context));
    }
}
