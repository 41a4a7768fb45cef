// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeResolver: the biome at a quart position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    /** getNoiseBiome, in quart (4-block) coordinates. */
    Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
