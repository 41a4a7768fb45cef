// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader: chunks, heights and biomes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_46805_(BlockPos pos);

    ChunkAccess m_46865_(BlockPos pos);

    /** getNoiseBiome, in quart (4-block) coordinates. */
    Holder<Biome> m_203495_(int x, int y, int z);

    int m_6924_(Heightmap.Types type, int x, int z);
}
