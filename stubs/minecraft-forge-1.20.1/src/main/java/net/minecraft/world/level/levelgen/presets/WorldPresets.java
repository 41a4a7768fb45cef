// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.presets.WorldPresets: the normal and flat presets, each an
// overworld of plains (no generation in the stand-in).
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;

public final class WorldPresets {
    /** The preset the biome acceptance calls "Normal". */
    public static final ResourceKey<WorldPreset> f_226437_ = register("normal");
    /** The preset the biome acceptance calls "Flat" (the other probes build at y -60). */
    public static final ResourceKey<WorldPreset> f_226438_ = register("flat");

    private WorldPresets() {}

    private static ResourceKey<WorldPreset> register(String id) {
        ResourceKey<WorldPreset> key = ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation(id));
        BuiltInRegistries.registry(Registries.f_256729_).register(key.m_135782_(), new WorldPreset(new LevelStem(new ChunkGenerator(
                new FixedBiomeSource(BuiltInRegistries.registry(Registries.f_256952_).m_246971_(Biomes.f_48202_))))));
        return key;
    }
}
