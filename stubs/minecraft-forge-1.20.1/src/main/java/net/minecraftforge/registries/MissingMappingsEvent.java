// Stand-in for Forge 47's net.minecraftforge.registries.MissingMappingsEvent: saved ids one registry no longer has.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public final class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registryKey, List<Mapping<?>> mappings) {
        this.registryKey = registryKey;
        this.mappings = List.copyOf(mappings);
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace) {
        if (!key.equals(registryKey)) return List.of();
        return mappings.stream().filter(m -> m.getKey().m_135827_().equals(namespace))
                .map(m -> (Mapping<T>) m).toList();
    }

    public static final class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        /**
         * There is no null check here; Forge rejects a null target.
         */
        public void remap(T target) { this.target = target; }

        /** Host side: the remap target, or null. */
        public T target() { return target; }
    }
}
