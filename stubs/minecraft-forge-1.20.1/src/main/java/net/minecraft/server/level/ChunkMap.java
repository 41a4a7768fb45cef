// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap: the chunks a server level sends to its players.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    /** resendBiomesForChunks: the stand-in has no network and its clients read no chunks, so nothing is sent. */
    public void m_274524_(List<ChunkAccess> chunks) {
    }
}
