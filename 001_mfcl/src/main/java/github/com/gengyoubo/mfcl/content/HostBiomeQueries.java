package github.com.gengyoubo.mfcl.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Reads and changes host biomes by their ids (legacy biomes are registered under their own keys). */
public final class HostBiomeQueries {
    // Biomes are stored per quart (4 blocks); a column is read at sea level.
    private static final int SEA_LEVEL_QUART = 16;

    private HostBiomeQueries() {}

    public static String key(LevelReader level, BlockPos pos) {
        // >> 2 floors for negative coordinates too: block -1 is quart -1, not 0.
        return key(level.m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2));
    }

    public static String key(Level level, int x, int z) {
        return key(level.m_203495_(x >> 2, SEA_LEVEL_QUART, z >> 2));
    }

    /** As /fillbiome does: the column's quarts refilled with the biome and the chunk marked for saving, then resent to the players. */
    public static void set(ServerLevel level, int x, int z, String key) {
        Holder<Biome> biome = level.m_9598_().<Biome>m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, ModernContentBridge.id(key)));
        ChunkAccess chunk = level.m_46865_(new BlockPos(x, 0, z));
        // Only quarts in the column of (x, z) are replaced, at every height. The rest of the chunk
        // keeps its current biome.
        chunk.m_183442_((qx, qy, qz, sampler) -> qx == x >> 2 && qz == z >> 2 ? biome : chunk.m_203495_(qx, qy, qz),
                level.m_7726_().m_214994_().m_224579_());
        chunk.m_8092_(true);
        level.m_7726_().f_8325_.m_274524_(List.of(chunk));
    }

    private static String key(Holder<Biome> biome) {
        // A holder without a registry key throws here.
        return biome.m_203543_().orElseThrow().m_135782_().toString();
    }
}
