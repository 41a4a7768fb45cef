// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: one registry per key.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    private static final ResourceLocation AIR = new ResourceLocation("air");
    public static final Registry<Item> f_257033_ = put(new Registry<>(Registries.f_256913_, AIR));
    public static final Registry<Block> f_256975_ = put(new Registry<>(Registries.f_256747_, AIR));
    /**
     * Built with no default id, whereas Minecraft's entity type registry defaults to pig.
     */
    public static final Registry<EntityType<?>> f_256780_ = registry(Registries.key("entity_type"));
    public static final Registry<CreativeModeTab> f_279662_ = registry(Registries.f_279569_);

    static {
        // Bootstrap: the vanilla blocks and items register themselves as their classes load (no dereference: either may be mid-load).
        Object[] vanilla = {net.minecraft.world.level.block.Blocks.f_50016_, net.minecraft.world.item.Items.f_41852_};
        registry(Registries.f_256826_).register(new ResourceLocation("fixed"), net.minecraft.world.level.biome.FixedBiomeSource.f_48251_);
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> put(Registry<T> registry) {
        ALL.put(registry.m_123023_(), registry);
        return registry;
    }

    /** Host entry point: the registry of {@code key}, made empty on first ask (RegisterEvent, RegistryAccess). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<T>>) k));
    }
}
