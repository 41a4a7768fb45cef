// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: entries by id, ids by entry, optional default.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** With a default id: unknown ids/values answer that entry (as Item's air). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Host entry point: adds or replaces the entry under {@code id}. */
    public <V extends T> V register(ResourceLocation id, V value) {
        Holder.Reference<T> old = byId.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        if (old != null) ids.remove(old.m_203334_());
        ids.put(value, id);
        return value;
    }

    /** Host entry point: {@code from} answers the entry of {@code to}, as Forge's registry alias of a remapped missing mapping. */
    public void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }

    /** key */
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    /** get: the default entry for an unknown id when there is one. */
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> entry = byId.get(aliases.getOrDefault(id, id));
        if (entry == null && defaultId != null) entry = byId.get(defaultId);
        return entry == null ? null : entry.m_203334_();
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) { return ids.getOrDefault(value, defaultId); }

    public T m_6246_(ResourceKey<T> key) { return m_7745_(key.m_135782_()); }

    public T m_123013_(ResourceKey<T> key) { return m_246971_(key).m_203334_(); }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        Holder.Reference<T> entry = byId.get(key.m_135782_());
        if (entry == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return entry;
    }

    /** entrySet */
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return byId.values().stream().map(h -> Map.entry(h.key(), h.m_203334_()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder::m_203334_).iterator(); }
}
