// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache: what a level generates with (none unless set).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerChunkCache {
    public final ChunkMap f_8325_ = new ChunkMap();
    /** Host entry points: the generator and its random state. */
    public ChunkGenerator generator;
    public RandomState randomState = new RandomState();

    public ChunkGenerator m_8481_() { return generator; }

    public RandomState m_214994_() { return randomState; }
}
