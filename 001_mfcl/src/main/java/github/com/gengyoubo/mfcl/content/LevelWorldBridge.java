/*
 * Connects each loaded server level to the legacy world service by binding a HostWorldAccess
 * adapter when the level loads and unbinding it when it unloads. The adapter answers legacy
 * queries directly from the level. Mutations that touch the world beyond a single block are
 * deferred through content.afterCommit, while setBlock, setDayTime and tile-entity replacement
 * apply at once. Every adapter method that touches the world first checks that it runs on the
 * server thread. Legacy dimension numbers come from a per-bridge map seeded with the three vanilla
 * dimensions.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

public final class LevelWorldBridge {
    private final ModernContentBridge content;
    /**
     * Unknown dimension keys get size()+2 on first load. The size is read before insertion, so the
     * first extra dimension gets 5 and the next gets 6. The numbers last only as long as this
     * bridge instance.
     */
    private final Map<String, Integer> dimensions = new HashMap<>(Map.of(
            "minecraft:overworld", 0,
            "minecraft:the_nether", -1,
            "minecraft:the_end", 1));

    private LevelWorldBridge(ModernContentBridge content) {
        this.content = content;
    }

    /**
     * Each call creates a fresh bridge with its own dimension map and adds both listeners to the
     * Forge bus.
     */
    public static void install(ModernContentBridge content) {
        LevelWorldBridge bridge = new LevelWorldBridge(content);
        MinecraftForge.EVENT_BUS.addListener(bridge::load);
        MinecraftForge.EVENT_BUS.addListener(bridge::unload);
    }

    private void load(LevelEvent.Load event) {
        // Client levels are ignored, so only server levels are ever bound.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        String key = level.m_46472_().m_135782_().toString();
        int dimension = dimensions.computeIfAbsent(key, ignored -> dimensions.size() + 2);
        try {
            content.services().worlds().bind(level, access(level, dimension));
        } catch (Exception error) {
            throw new IllegalStateException("Cannot bind legacy server world " + key, error);
        }
    }

    private void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            content.services().worlds().unbind(level);
        }
    }

    private HostWorldAccess access(ServerLevel level, int dimension) {
        return new HostWorldAccess() {
            // Throws unless the server's m_18695_ check passes for the calling thread. Every
            // method except the three identity accessors starts with this check.
            private void check() {
                if (!level.m_7654_().m_18695_()) {
                    throw new IllegalStateException("Legacy server world requires the server thread");
                }
            }

            @Override
            public String dimensionKey() {
                return level.m_46472_().m_135782_().toString();
            }

            @Override
            public int legacyDimensionId() {
                return dimension;
            }

            @Override
            public boolean clientSide() {
                return false;
            }

            @Override
            public String biome(int x, int z) {
                check();
                return HostBiomeQueries.key(level, x, z);
            }

            @Override
            public void setBiome(int x, int z, String key) {
                check();
                // The biome change waits for afterCommit and is not visible to biome() until then.
                content.afterCommit(level, () -> HostBiomeQueries.set(level, x, z, key));
            }

            @Override
            public void playSound(HostWorldAccess.Sound sound) {
                check();
                ResourceLocation id = new ResourceLocation(LegacySounds.modernId(sound.id()));
                // The excluded player is looked up now by UUID. If that player is not online the
                // lookup yields null, and null is passed on as the excluded player.
                ServerPlayer excluded = sound.excludedPlayer() == null ? null
                        : level.m_7654_().m_6846_().m_11259_(sound.excludedPlayer());
                content.afterCommit(level, () -> level.m_6263_(excluded, sound.x(), sound.y(), sound.z(),
                        SoundEvent.m_262824_(id), SoundSource.MASTER, sound.volume(), sound.pitch()));
            }

            @Override
            public long gameTime() {
                check();
                return level.m_46467_();
            }

            @Override
            public List<HostWorldAccess.Entity> entities(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
                check();
                return HostEntityQueries.query(level, minX, minY, minZ, maxX, maxY, maxZ);
            }

            @Override
            public void applyMotion(HostWorldAccess.Motion motion) {
                check();
                content.afterCommit(level, () -> HostEntityQueries.apply(level, motion));
            }

            @Override
            public Object existingEntity(UUID id) {
                check();
                net.minecraft.world.entity.Entity entity = level.m_8791_(id);
                if (entity instanceof ServerPlayer player) {
                    // A player with a LegacyDeviceMenu open is already tied to a legacy player
                    // object, so that object is reused.
                    if (player.f_36096_ instanceof LegacyDeviceMenu menu) return menu.originalPlayer();
                    try {
                        // Otherwise a client actor is built from a Placer snapshot of the player's
                        // UUID, name, position, rotation and two further state flags. Failures are
                        // rethrown as IllegalStateException.
                        return content.itemUse().clientActor(content.services().worlds().bound(level),
                                new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
                                        player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(),
                                        player.m_146909_(), player.m_150110_().f_35937_, player.m_6144_()), null);
                    } catch (Exception failure) {
                        throw new IllegalStateException("Cannot resolve original player for entity query", failure);
                    }
                }
                // Only players resolve; any other entity, or an unknown UUID, gives null.
                return null;
            }

            @Override
            public void spawnProjectile(HostWorldAccess.Projectile projectile) {
                check();
                // The arrow is configured immediately but is added to the level only after commit.
                // An owner is set only if that UUID is online, and damage is overridden only when
                // it is positive.
                Arrow arrow = new Arrow(level, projectile.x(), projectile.y(), projectile.z());
                if (projectile.owner() != null) {
                    ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(projectile.owner());
                    if (owner != null) arrow.m_5602_(owner);
                }
                arrow.m_20334_(projectile.motionX(), projectile.motionY(), projectile.motionZ());
                if (projectile.damage() > 0.0D) arrow.m_36781_(projectile.damage());
                if (projectile.burning()) arrow.m_20254_(100);
                content.afterCommit(level, () -> level.m_7967_(arrow));
            }

            @Override
            public long dayTime() {
                check();
                return level.m_46468_();
            }

            @Override
            public void setDayTime(long time) {
                check();
                // Unlike the other setters, the day time changes immediately rather than after
                // commit.
                level.m_8615_(time);
            }

            @Override
            public boolean powered(int x, int y, int z) {
                check();
                return level.m_276867_(new BlockPos(x, y, z));
            }

            @Override
            public int power(int x, int y, int z, int side) {
                check();
                return level.m_277185_(new BlockPos(x, y, z), Direction.m_122376_(side));
            }

            @Override
            public boolean loaded(int x, int y, int z) {
                check();
                // Both level checks must pass for the position to count as loaded.
                return level.m_46739_(new BlockPos(x, y, z)) && level.m_46805_(new BlockPos(x, y, z));
            }

            @Override
            public void updateComparators(int x, int y, int z) {
                check();
                BlockPos pos = new BlockPos(x, y, z);
                // The block is captured now, so the deferred comparator update uses the block
                // present at call time.
                net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                content.afterCommit(level, () -> level.m_46717_(pos, block));
            }

            @Override
            public void blockEvent(int x, int y, int z, String key, int event, int data) {
                check();
                BlockPos pos = new BlockPos(x, y, z);
                net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                // If the legacy key at the position no longer matches, the event is silently
                // dropped rather than sent to a different block.
                if (!content.legacyBlock(level.m_8055_(pos)).legacyKey().equals(key)) return;
                content.afterCommit(level, () -> level.m_7696_(pos, block, event, data));
            }

            @Override
            public void schedule(int x, int y, int z, String key, int delay) {
                check();
                BlockPos pos = new BlockPos(x, y, z);
                if (!content.legacyBlock(level.m_8055_(pos)).legacyKey().equals(key)) return;
                net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                // The block is re-checked by key as in blockEvent, and the delay is clamped so
                // that 0 or negative values schedule one tick ahead.
                content.afterCommit(level, () -> level.m_186460_(pos, block, Math.max(1, delay)));
            }

            @Override
            public HostWorldAccess.Block block(int x, int y, int z) {
                check();
                return content.legacyBlock(level.m_8055_(new BlockPos(x, y, z)));
            }

            @Override
            public boolean setBlock(int x, int y, int z, HostWorldAccess.Block value, int flags) {
                check();
                BlockPos pos = new BlockPos(x, y, z);
                // beforeMutation runs before the state is written; the flags are passed through
                // unchanged.
                content.beforeMutation(level, pos);
                return level.m_7731_(pos, content.modernBlock(value), flags);
            }

            @Override
            public boolean canPlaceBlock(HostWorldAccess.Block value, int x, int y, int z) {
                check();
                net.minecraft.world.level.block.Block candidate =
                        content.blocks().get(value.legacyKey());
                // The default state of a registered modern block for the legacy key is preferred;
                // the converted state is the fallback.
                BlockState state = candidate == null
                        ? content.modernBlock(value)
                        : candidate.m_49966_();
                return level.m_46739_(new BlockPos(x, y, z))
                        && level.m_45752_(state, new BlockPos(x, y, z), CollisionContext.m_82749_());
            }

            @Override
            public HostWorldAccess.Hit rayTrace(double sx, double sy, double sz, double ex, double ey, double ez) {
                check();
                Vec3 from = new Vec3(sx, sy, sz);
                Vec3 to = new Vec3(ex, ey, ez);
                // Traces against outline shapes, ignores fluids and passes no entity. The Hit
                // carries the block coordinates, the side index from m_122411_ and the exact hit
                // point.
                BlockHitResult result = level.m_45547_(new ClipContext(from, to,
                        ClipContext.Block.OUTLINE,
                        ClipContext.Fluid.NONE, null));
                if (result.m_6662_() == HitResult.Type.MISS) return null;
                BlockPos hit = result.m_82425_();
                return new HostWorldAccess.Hit(hit.m_123341_(), hit.m_123342_(), hit.m_123343_(),
                        result.m_82434_().m_122411_(), result.m_82450_().f_82479_,
                        result.m_82450_().f_82480_, result.m_82450_().f_82481_);
            }

            @Override
            public Object tileEntity(int x, int y, int z) {
                check();
                // Even this read goes through beforeMutation before the legacy object is handed
                // out.
                content.beforeMutation(level, new BlockPos(x, y, z));
                BlockEntity tile = level.m_7702_(new BlockPos(x, y, z));
                if (tile == null) return null;
                // Block entities that are not LegacyBlockEntity are hidden from legacy code.
                if (tile instanceof LegacyBlockEntity legacy) return legacy.legacy();
                return null;
            }

            @Override
            public void setTileEntity(int x, int y, int z, Object tile) {
                check();
                BlockEntity current = level.m_7702_(new BlockPos(x, y, z));
                // A tile can only be swapped inside an existing legacy envelope, followed by
                // synchronize. Positions without one throw.
                if (current instanceof LegacyBlockEntity legacy) {
                    legacy.replace(tile);
                    legacy.synchronize();
                    return;
                }
                throw new UnsupportedOperationException("No legacy tile envelope at requested position");
            }

            @Override
            public void removeTileEntity(int x, int y, int z) {
                check();
                level.m_46747_(new BlockPos(x, y, z));
            }

            @Override
            public void markTileDirty(int x, int y, int z, Object expected) {
                check();
                BlockEntity tile =
                        level.m_7702_(new BlockPos(x, y, z));
                // Marks the tile dirty only if the envelope still owns the object the caller
                // expects; a replaced or missing tile throws.
                if (tile instanceof LegacyBlockEntity legacy && legacy.owns(expected)) {
                    legacy.markLegacyDirty();
                    return;
                }
                throw new IllegalStateException("Legacy tile identity mismatch");
            }

            @Override
            public void blockUpdated(int x, int y, int z) {
                check();
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.m_8055_(pos);
                // A legacy tile is marked dirty instead of triggering a block update.
                if (level.m_7702_(pos) instanceof LegacyBlockEntity tile) {
                    tile.markLegacyDirty();
                    return;
                }
                // Otherwise a block update is sent with the current state passed as both the old
                // and the new state.
                level.m_7260_(pos, state, state, 3);
            }
        };
    }
}
