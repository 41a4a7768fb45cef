// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: a server's level of one dimension.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private static final double FAR = Double.MAX_VALUE;
    private final MinecraftServer server;
    private final ServerChunkCache chunks = new ServerChunkCache();

    /** Host entry point: the level joins {@code server} under {@code dimension}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
    }

    public MinecraftServer m_7654_() { return server; }

    /** getRecipeManager: the server's. */
    @Override public RecipeManager m_7465_() { return server.m_129894_(); }

    /** players: the server's players that are in this level. */
    public List<ServerPlayer> m_6907_() {
        return server.m_6846_().m_11314_().stream().filter(player -> player.m_9236_() == this).toList();
    }

    /** getEntity by UUID, or null. */
    public Entity m_8791_(UUID id) {
        return m_45976_(Entity.class, new AABB(-FAR, -FAR, -FAR, FAR, FAR, FAR)).stream()
                .filter(entity -> entity.m_20148_().equals(id)).findFirst().orElse(null);
    }

    public ServerChunkCache m_7726_() { return chunks; }

    @Override protected BiomeResolver generatedBiomes() {
        return chunks.generator == null ? super.generatedBiomes() : chunks.generator.m_62218_();
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); }

    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }
}
