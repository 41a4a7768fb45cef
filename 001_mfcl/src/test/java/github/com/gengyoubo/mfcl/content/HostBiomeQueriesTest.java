package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class HostBiomeQueriesTest {
    @Test
    void setChangesOneColumnOfTheChunkAndKeyReadsIt() {
        BuiltInRegistries.<Biome>registry(Registries.f_256952_).register(new ResourceLocation("mfcl_test:marsh"), new Biome(0, 0, 0));
        ServerLevel level = new ServerLevel(new MinecraftServer(), Level.f_46428_);

        // The change covers one 4-block cell. 21,-7 lies in x 20..23, z -8..-5, so 22,-6 and 23,-5
        // read marsh, while x 25 and z -3 lie in the neighbouring cells.
        HostBiomeQueries.set(level, 21, -7, "mfcl_test:marsh");

        assertEquals("mfcl_test:marsh", HostBiomeQueries.key(level, 22, -6));
        // The y of 100 still reads marsh, so the whole column changed, not one height.
        assertEquals("mfcl_test:marsh", HostBiomeQueries.key(level, new BlockPos(23, 100, -5)));
        assertEquals("minecraft:plains", HostBiomeQueries.key(level, 25, -7));
        assertEquals("minecraft:plains", HostBiomeQueries.key(level, 21, -3));
    }
}
