// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biomes: the vanilla biome keys MFCL names, each registered
// with a plain Biome (vanilla id where the calling code makes clear which biome it means, else "minecraft:<field name>").
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> f_48202_ = register("plains");
    public static final ResourceKey<Biome> f_48174_ = register("f_48174_");
    public static final ResourceKey<Biome> f_151785_ = register("f_151785_");

    private Biomes() {}

    private static ResourceKey<Biome> register(String id) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id));
        BuiltInRegistries.registry(Registries.f_256952_).register(key.m_135782_(), new Biome(0, 0, 0));
        return key;
    }
}
