// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess: a chunk's view of its level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

public class ChunkAccess {
    private final LevelReader level;

    public ChunkAccess(LevelReader level) { this.level = level; }

    public Holder<Biome> m_203495_(int x, int y, int z) { return level.m_203495_(x, y, z); }
}
