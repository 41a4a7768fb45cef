// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: keeps block states, block entities, entities, biomes and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    private static final RegistryAccess REGISTRIES = new RegistryAccess();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    public RegistryAccess m_9598_() { return REGISTRIES; }

    public FeatureFlagSet m_246046_() { return FeatureFlagSet.ALL; }

    public RecipeManager m_7465_() { return recipes; }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState state = states.get(pos);
        // Vanilla gives void air outside the build height; this stub gives plain air.
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** setBlock: stores the state; a block entity is kept while the block stays, made for a new entity block; flag 2 sends the change. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) states.remove(pos);
        else states.put(pos, state);
        BlockEntity tile = blockEntities.get(pos);
        if (tile != null && old.m_60734_() != state.m_60734_()) {
            m_46747_(pos);
            tile = null;
        }
        if (tile != null) tile.m_155250_(state);
        else if (state.m_60734_() instanceof EntityBlock block) {
            tile = block.m_142194_(pos, state);
            if (tile != null) {
                tile.m_142339_(this);
                blockEntities.put(pos, tile);
            }
        }
        // Flag 1 is ignored here; vanilla then also updates the neighbours.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** destroyBlock: air replaces the block; with {@code drop} its drops fall as item entities. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && this instanceof ServerLevel server) {
            for (ItemStack stack : Block.m_49869_(state, server, pos, m_7702_(pos)))
                m_7967_(new ItemEntity(this, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, stack));
        }
        // Always air here; vanilla leaves the block's fluid, so a waterlogged block becomes water.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity tile = blockEntities.remove(pos);
        if (tile != null) tile.m_7651_();
    }

    /** sendBlockUpdated: a client level sends nothing. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {}

    /** blockEvent: triggers the event on the block at once. */
    public void m_7696_(BlockPos pos, Block block, int event, int data) {
        BlockState state = m_8055_(pos);
        if (state.m_60734_() == block) block.m_8133_(state, this, pos, event, data);
    }

    /** scheduleTick: the block ticks at {@code pos} after {@code delay} game ticks, if it is still there. */
    public void m_186460_(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(pos, block, gameTime + delay)); }

    /** removeBlock: air replaces the block, without drops. */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** One game tick: the block ticks that are due, then the block entities' tickers, then the entities. */
    protected void tickContents() {
        gameTime++;
        // Advances even when doDaylightCycle is off, unlike vanilla.
        dayTime++;
        List<ScheduledTick> due = scheduled.stream().filter(tick -> tick.time() <= gameTime).toList();
        scheduled.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block()) && this instanceof ServerLevel server) tick.block().m_213897_(state, server, tick.pos(), f_46441_);
        }
        m_46463_();
        for (Entity entity : List.copyOf(entities)) entity.m_8119_();
    }

    /** tickBlockEntities: each block entity's ticker, as its block hands it out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void m_46463_() {
        for (BlockEntity tile : List.copyOf(blockEntities.values())) {
            BlockState state = tile.m_58900_();
            if (tile.m_58901_() || !(state.m_60734_() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.m_142354_(this, state, tile.m_58903_());
            if (ticker != null) ticker.m_155252_(this, tile.m_58899_(), state, tile);
        }
    }

    /** The kept block states and block entities, for saving; {@code Level} keeps no other copy. */
    protected Map<BlockPos, BlockState> states() { return states; }

    /** The chunks made so far, by {@code chunkX << 32 ^ chunkZ}, for saving. */
    protected Map<Long, ChunkAccess> loadedChunks() { return chunks; }

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }

    /** updateNeighbourForOutputSignal: no neighbour updates in the stand-in. */
    public void m_46717_(BlockPos pos, Block block) {}

    /** playLocalSound: the stand-in's speaker prints it. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        System.out.println("Host: sound " + sound.m_11660_() + " at " + x + " " + y + " " + z);
    }

    /** playSound: the stand-in's speaker prints it. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("Host: sound " + sound.m_11660_() + " at " + x + " " + y + " " + z);
    }

    /** getSignal: what the block at {@code pos} emits towards {@code side}'s opposite neighbour. */
    public int m_277185_(BlockPos pos, Direction side) {
        // Vanilla also counts direct signal conducted into a solid block; this stub does not.
        BlockState state = m_8055_(pos);
        return state.m_60734_().m_6378_(state, this, pos, side);
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction side : Direction.values()) {
            int[] step = STEPS[side.ordinal()];
            if (m_277185_(pos.m_7918_(step[0], step[1], step[2]), side) > 0) return true;
        }
        return false;
    }

    private static final int[][] STEPS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    /** isInWorldBounds: y in -64..319, x/z within 30 million. */
    public boolean m_46739_(BlockPos pos) {
        // Every dimension gets the overworld's range here; vanilla takes it from the dimension
        // type.
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320
                && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    public int m_151558_() { return 320; }

    /**
     * Every chunk counts as loaded here; vanilla answers false for unloaded ones.
     */
    @Override public boolean m_46805_(BlockPos pos) { return true; }

    /** getChunk: made on first ask, its biomes generated. */
    @Override public ChunkAccess m_46865_(BlockPos pos) {
        int x = pos.m_123341_() >> 4;
        int z = pos.m_123343_() >> 4;
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), key -> {
            ChunkAccess chunk = new ChunkAccess(x, z);
            chunk.m_183442_(generatedBiomes(), new Climate.Sampler());
            return chunk;
        });
    }

    @Override public Holder<Biome> m_203495_(int x, int y, int z) { return m_46865_(new BlockPos(x << 2, 0, z << 2)).m_203495_(x, y, z); }

    /** The biomes new chunks get: plains, unless a server level has a generator. */
    protected BiomeResolver generatedBiomes() {
        Holder<Biome> plains = m_9598_().<Biome>m_175515_(Registries.f_256952_).m_246971_(Biomes.f_48202_);
        return (x, y, z, sampler) -> plains;
    }

    /** getHeight: one above the highest kept non-air block of the column, else the bottom. */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        // The type is ignored here: every kept block counts, unlike vanilla's heightmaps.
        int top = -64;
        for (BlockPos pos : states.keySet())
            if (pos.m_123341_() == x && pos.m_123343_() == z) top = Math.max(top, pos.m_123342_() + 1);
        return top;
    }

    /** isUnobstructed: no entity collision in the stand-in. */
    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) { return true; }

    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    /** Host entry point: forgets a removed entity. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity m_6815_(int id) {
        for (Entity entity : entities) if (entity.m_19879_() == id) return entity;
        return null;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        // Spectators are included here; vanilla's getEntitiesOfClass leaves them out.
        for (Entity entity : entities) if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) found.add(type.cast(entity));
        return found;
    }
}
