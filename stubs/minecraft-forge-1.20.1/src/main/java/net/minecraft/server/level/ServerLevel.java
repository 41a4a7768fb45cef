// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: a server's level of one dimension.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ServerLevel extends Level {
    private static final double FAR = Double.MAX_VALUE;
    private final MinecraftServer server;
    private final ServerChunkCache chunks = new ServerChunkCache();
    // The saved biomes of chunks, by "chunkX chunkZ": those read at the start, then those saved since.
    private CompoundTag savedBiomes = new CompoundTag();

    /** Host entry point: the level joins {@code server} under {@code dimension}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
        load();
    }

    /** tick: the level's game tick (block ticks, block entities, entities). */
    public void m_8793_(BooleanSupplier haveTime) { tickContents(); }

    /**
     * save: the kept blocks, with their block entities' saved data, in {@code world/<namespace>/<dimension>.dat}, and the
     * biomes of the chunks marked unsaved, by quart, in {@code <dimension>_biomes.dat} with those saved before.
     */
    public void m_8643_(ProgressListener progress, boolean flush, boolean skip) {
        // Writes its own NBT files, not Minecraft's region files; with no world directory nothing
        // is saved.
        File file = file();
        if (file == null) return;
        CompoundTag blocks = new CompoundTag();
        for (Map.Entry<BlockPos, BlockState> entry : states().entrySet()) {
            BlockPos pos = entry.getKey();
            Block block = entry.getValue().m_60734_();
            CompoundTag saved = new CompoundTag();
            saved.m_128359_("block", BuiltInRegistries.f_256975_.m_7981_(block).toString());
            saved.m_128405_("state", block.m_49965_().m_61056_().indexOf(entry.getValue()));
            BlockEntity tile = m_7702_(pos);
            if (tile != null) saved.m_128365_("tile", tile.m_187482_());
            blocks.m_128365_(pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_(), saved);
        }
        for (Map.Entry<Long, ChunkAccess> entry : loadedChunks().entrySet()) {
            if (!entry.getValue().m_6344_()) continue;
            int chunkX = (int) (entry.getKey() >> 32), chunkZ = (int) (long) entry.getKey();
            CompoundTag quarts = new CompoundTag();
            // Quart y -16 to 79 covers blocks -64 to 319 in every level; Minecraft saves each
            // level's own height.
            for (int y = -16; y < 80; y++)
                for (int x = chunkX << 2; x < (chunkX << 2) + 4; x++)
                    for (int z = chunkZ << 2; z < (chunkZ << 2) + 4; z++)
                        quarts.m_128359_(x + " " + y + " " + z, entry.getValue().m_203495_(x, y, z).m_203543_().orElseThrow().m_135782_().toString());
            savedBiomes.m_128365_(chunkX + " " + chunkZ, quarts);
            entry.getValue().m_8092_(false);
        }
        try {
            NbtIo.m_128944_(blocks, file);
            NbtIo.m_128944_(savedBiomes, biomeFile(file));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private void load() {
        File file = file();
        if (file == null || !file.isFile()) return;
        try {
            CompoundTag blocks = NbtIo.m_128937_(file);
            for (String key : blocks.m_128431_()) {
                String[] at = key.split(" ");
                BlockPos pos = new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
                CompoundTag saved = blocks.m_128469_(key);
                Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(saved.m_128461_("block")));
                m_7731_(pos, block.m_49965_().m_61056_().get(saved.m_128451_("state")), 3);
                if (m_7702_(pos) != null && saved.m_128441_("tile")) m_7702_(pos).m_142466_(saved.m_128469_("tile"));
            }
            if (biomeFile(file).isFile()) savedBiomes = NbtIo.m_128937_(biomeFile(file));
            for (String key : savedBiomes.m_128431_()) {
                String[] at = key.split(" ");
                CompoundTag quarts = savedBiomes.m_128469_(key);
                m_46865_(new BlockPos(Integer.parseInt(at[0]) << 4, 0, Integer.parseInt(at[1]) << 4)).m_183442_((x, y, z, sampler) ->
                        m_9598_().<Biome>m_175515_(Registries.f_256952_).m_246971_(ResourceKey.m_135785_(Registries.f_256952_,
                                new ResourceLocation(quarts.m_128461_(x + " " + y + " " + z)))), new Climate.Sampler());
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private static File biomeFile(File file) { return new File(file.getPath().replaceFirst("\\.dat$", "_biomes.dat")); }

    private File file() {
        Path world = MinecraftServer.worldDirectory();
        ResourceLocation id = m_46472_().m_135782_();
        return world == null ? null : world.resolve(id.m_135827_()).resolve(id.m_135815_() + ".dat").toFile();
    }

    /**
     * sendBlockUpdated: an integrated client's level in this dimension takes the state, then its block entity loads the
     * update packet's tag, as the client's block update and block entity data handlers (Forge's onDataPacket) do.
     */
    @Override public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
        // No packet is sent, so a dedicated server's players or a client in another dimension get
        // nothing, unlike Minecraft.
        Minecraft client = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null;
        if (client == null || client.f_91073_ == null || client.f_91073_.m_46472_() != m_46472_()) return;
        client.f_91073_.m_7731_(pos, state, 19);
        BlockEntity tile = m_7702_(pos);
        if (tile != null && tile.m_58483_() instanceof ClientboundBlockEntityDataPacket packet && client.f_91073_.m_7702_(pos) != null)
            client.f_91073_.m_7702_(pos).m_142466_(packet.m_131708_());
    }

    /** Host entry point: the integrated client gets the level's blocks and block entities, as the chunk packets at login carry them. */
    public void sendChunks() {
        states().forEach((pos, state) -> m_7260_(pos, state, state, 3));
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
        // Scans every entity on each call, where Minecraft looks the UUID up directly.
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
