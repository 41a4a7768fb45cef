/*
 * Keeps the legacy code's view of the client world in step with the host client's current level.
 * install makes the single active instance and registers tick on the Forge event bus. At the end
 * phase of each client tick, and on every call to world, refresh runs inside
 * services.items().inLegacy. It compares the host level with the one last bound and, on a change,
 * unbinds the old one and binds the new one through services.worlds() with an anonymous
 * HostWorldAccess adapter. It then writes the result into the legacy Minecraft singleton by
 * reflection. The adapter reads from the live level and refuses changes to time and blocks.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.content.HostBiomeQueries;
import github.com.gengyoubo.mfcl.content.HostEntityQueries;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class ClientWorldBridge {
    /**
     * Set by install, and each install replaces it; world accepts only the same services object
     * this instance was built with.
     */
    private static ClientWorldBridge active;
    private final LegacyServices services;
    /**
     * Maps host dimension keys to legacy numeric ids, with the three vanilla keys preset. It is a
     * mutable copy because refresh adds ids for other keys through computeIfAbsent, which an
     * immutable Map.of would reject.
     */
    private final Map<String, Integer> dimensions = new HashMap<>(Map.of(
            "minecraft:overworld", 0,
            "minecraft:the_nether", -1,
            "minecraft:the_end", 1));
    /**
     * Host level that is currently bound, or null; refresh compares it by identity to skip
     * rebinding.
     */
    private Level current;

    private ClientWorldBridge(LegacyServices services) {
        this.services = services;
    }

    public static void install(LegacyServices services) {
        ClientWorldBridge bridge = new ClientWorldBridge(services);
        active = bridge;
        MinecraftForge.EVENT_BUS.addListener(bridge::tick);
    }

    /**
     * Refreshes before answering, so the returned bound world belongs to the level the client
     * shows right now rather than the one seen at the last tick.
     */
    static Object world(LegacyServices services) throws Exception {
        if (active == null || active.services != services)
            throw new IllegalStateException("Client world bridge is not installed");
        return services.items().inLegacy(() -> {
            active.refresh();
            return services.worlds().bound(active.current);
        });
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so the binding is checked once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END)
            return;
        try {
            services.items().inLegacy(() -> {
                refresh();
                return null;
            });
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot refresh legacy client world", failure);
        }
    }

    private void refresh() {
        Level next = Minecraft.m_91087_().f_91073_;
        // The same level object means the binding and the reflective write below are both already
        // in place.
        if (next == current)
            return;
        try {
            if (current != null)
                services.worlds().unbind(current);
            // Cleared before binding, so if bind throws, current stays null and the next refresh
            // tries again instead of skipping.
            current = null;
            Object boundWorld = null;
            if (next != null) {
                final String dimension = next.m_46472_().m_135782_().toString();
                // The size is read before the key is inserted, so with the three presets the first
                // unknown key gets 3+2=5 and the next gets 4+2=6. New ids therefore start at 5 and
                // never collide with 0, -1 or 1.
                final int legacyDimension = dimensions.computeIfAbsent(dimension, key -> dimensions.size() + 2);
                boundWorld = services.worlds().bind(next, new HostWorldAccess() {
                    public String dimensionKey() {
                        return dimension;
                    }

                    public int legacyDimensionId() {
                        return legacyDimension;
                    }

                    public boolean clientSide() {
                        return true;
                    }

                    public long gameTime() {
                        return next.m_46467_();
                    }

                    public long dayTime() {
                        return next.m_46468_();
                    }

                    // Time on the client comes from the server, so legacy code may only read it
                    // here.
                    public void setDayTime(long time) {
                        throw new UnsupportedOperationException("Client world cannot change authoritative time");
                    }

                    public Block block(int x, int y, int z) {
                        BlockState state = next.m_8055_(new BlockPos(x, y, z));
                        // When a content bridge is active it maps every state. Without one, only a
                        // block's default state can be expressed, with metadata 0.
                        ModernContentBridge content = ModernContentBridge.active();
                        if (content != null)
                            return content.legacyBlock(state);
                        if (!state.equals(state.m_60734_().m_49966_()))
                            throw new UnsupportedOperationException(
                                    "Block state requires a legacy metadata mapping: " + state);
                        String key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
                        // The host's short grass becomes legacy tallgrass with metadata 1. This
                        // check runs before the grass_block rename below; in the other order,
                        // grass_block would also turn into tallgrass.
                        if (key.equals("minecraft:grass"))
                            return new Block("minecraft:tallgrass", 1);
                        if (key.equals("minecraft:grass_block"))
                            key = "minecraft:grass";
                        return new Block(key, 0);
                    }

                    public boolean setBlock(int x, int y, int z, Block block, int flags) {
                        throw new UnsupportedOperationException("Client world cannot change authoritative blocks");
                    }

                    public Hit rayTrace(double sx, double sy, double sz, double ex, double ey, double ez) {
                        Vec3 from = new Vec3(sx, sy, sz), to = new Vec3(ex, ey, ez);
                        // Hits outline shapes and ignores fluids; no entity is given to the clip
                        // context.
                        BlockHitResult result = next.m_45547_(new ClipContext(
                                from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
                        if (result.m_6662_() == HitResult.Type.MISS)
                            return null;
                        BlockPos p = result.m_82425_();
                        // Returns the block position, the hit face converted to an int, and the
                        // exact hit point.
                        return new Hit(p.m_123341_(), p.m_123342_(), p.m_123343_(),
                                result.m_82434_().m_122411_(), result.m_82450_().f_82479_,
                                result.m_82450_().f_82480_, result.m_82450_().f_82481_);
                    }

                    public Object tileEntity(int x, int y, int z) {
                        BlockEntity tile = next
                                .m_7702_(new BlockPos(x, y, z));
                        // Only block entities that carry a legacy object expose it; any other
                        // block entity, or none, yields null.
                        return tile instanceof LegacyBlockEntity legacy ? legacy.legacy() : null;
                    }

                    public void blockEvent(int x, int y, int z, String key, int param, int data) {
                        try {
                            // The event is applied to the legacy world bound to this level, so
                            // legacy logic sees the same world that world() returns.
                            services.logic().event(key, services.worlds().bound(next), x, y, z, param, data);
                        } catch (Exception failure) {
                            throw new IllegalStateException("Cannot apply original client block event", failure);
                        }
                    }

                    public void markTileDirty(int x, int y, int z, Object tile) {
                        if (next.m_7702_(
                                new BlockPos(x, y, z)) instanceof LegacyBlockEntity entity) {
                            // The host entity at the position is marked changed and asked to
                            // refresh its model data so rendering picks up the new legacy state.
                            entity.m_6596_();
                            entity.requestModelDataUpdate();
                        }
                    }

                    public void blockUpdated(int x, int y, int z) {
                        BlockPos position = new BlockPos(x, y, z);
                        BlockState state = next.m_8055_(position);
                        // Passes the same state as old and new with flags 3, which only triggers
                        // an update notice for the position.
                        next.m_7260_(position, state, state, 3);
                    }

                    public boolean powered(int x, int y, int z) {
                        return next
                                .m_276867_(new BlockPos(x, y, z));
                    }

                    public int power(int x, int y, int z, int side) {
                        // The legacy side number is converted to a host Direction before the
                        // signal is read.
                        return next
                                .m_277185_(new BlockPos(x, y, z),
                                        Direction.m_122376_(side));
                    }

                    public List<Entity> entities(
                            double x1, double y1,
                            double z1, double x2, double y2, double z2) {
                        return HostEntityQueries
                                .query(next, x1, y1, z1, x2, y2, z2);
                    }

                    public boolean loaded(int x, int y, int z) {
                        // A position counts as loaded only if both host checks pass.
                        return next.m_46739_(new BlockPos(x, y, z)) &&
                                next.m_46805_(new BlockPos(x, y, z));
                    }

                    public void playSound(Sound sound) {
                        // The local player hears its own sounds already; skip them here.
                        if (sound.excludedPlayer() != null && Minecraft.m_91087_().f_91074_ != null &&
                                sound.excludedPlayer().
                                        equals(Minecraft.m_91087_().f_91074_.m_20148_()))
                            return;
                        ResourceLocation id = new ResourceLocation(
                                LegacySounds.modernId(sound.id()));
                        next.m_7785_(sound.x(), sound.y(), sound.z(),
                                SoundEvent.m_262824_(id), SoundSource.MASTER,
                                sound.volume(), sound.pitch(), sound.distanceDelay());
                    }

                    public String biome(int x, int z) {
                        return HostBiomeQueries.key(next, x, z);
                    }
                });
                current = next;
            }
            // Publish the bound world to the legacy Minecraft singleton.
            Class<?> mc = services.loader().loadClass("net.minecraft.client.Minecraft");
            // boundWorld stays null when no level is loaded, so leaving a world also clears the
            // legacy singleton's world field.
            mc.getField("field_71441_e").set(mc.getMethod("func_71410_x").invoke(null), boundWorld);
        } catch (Exception failure) {
            // Any failure while unbinding, binding or writing the field is rethrown as an
            // unchecked error wrapping the cause.
            throw new IllegalStateException("Cannot bind legacy client world", failure);
        }
    }
}
