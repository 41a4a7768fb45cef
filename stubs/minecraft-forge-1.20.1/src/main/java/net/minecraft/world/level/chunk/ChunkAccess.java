// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess: a 16x16 column's biomes, by quart.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

public class ChunkAccess {
    // Quart rows from y -64 up to y 319.
    private static final int MIN_QUART = -16;
    /**
     * The height is fixed here; vanilla sizes the biome array from the level's height.
     */
    private static final int QUARTS_HIGH = 96;
    private final int quartX;
    private final int quartZ;
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = new Holder[4 * 4 * QUARTS_HIGH];
    private boolean unsaved;

    /** Host entry point: the chunk at chunk coordinates x, z. */
    public ChunkAccess(int chunkX, int chunkZ) {
        this.quartX = chunkX << 2;
        this.quartZ = chunkZ << 2;
    }

    /** getNoiseBiome, in quart coordinates of the level. */
    public Holder<Biome> m_203495_(int x, int y, int z) { return biomes[index(x, y, z)]; }

    /** fillBiomesFromNoise: every quart of the chunk asks {@code resolver}. */
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
        for (int y = MIN_QUART; y < MIN_QUART + QUARTS_HIGH; y++)
            for (int x = quartX; x < quartX + 4; x++)
                for (int z = quartZ; z < quartZ + 4; z++) biomes[index(x, y, z)] = resolver.m_203407_(x, y, z, sampler);
    }

    /** setUnsaved: the chunk is saved with the level. */
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }

    /** isUnsaved */
    public boolean m_6344_() { return unsaved; }

    private static int index(int x, int y, int z) {
        int row = Math.max(0, Math.min(QUARTS_HIGH - 1, y - MIN_QUART));
        return (row * 4 + (z & 3)) * 4 + (x & 3);
    }
}
