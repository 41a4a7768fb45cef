package github.com.gengyoubo.mfcl.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

/** Reads and changes host biomes by their ids (legacy biomes are registered under their own keys). */
public final class HostBiomeQueries {
    // Biomes are stored per quart (4 blocks); a column is read at sea level.
    private static final int SEA_LEVEL_QUART = 16;

    private HostBiomeQueries() {}

    public static String key(LevelReader level, BlockPos pos) {
        return key(level.m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2));
    }

    public static String key(Level level, int x, int z) {
        return key(level.m_203495_(x >> 2, SEA_LEVEL_QUART, z >> 2));
    }

    public static void set(ServerLevel level, int x, int z, String key) {
        level.setBiome(x >> 2, z >> 2, level.m_9598_().m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, ModernContentBridge.id(key))));
    }

    private static String key(Holder<Biome> biome) {
        return biome.m_203543_().orElseThrow().m_135782_().toString();
    }
}
