/*
 * Wraps one legacy tile object inside a block entity: the object is built or restored lazily from
 * a saved byte snapshot, written back into the host tag, and resent through block updates when its
 * snapshot changes. The saved array is the shared state. Loaded tags fill it, saves and
 * captureChanges refresh it, and replace clears it so a new object is not rebuilt from old bytes.
 * tickServer runs the legacy logic inside content.logicTransaction and stops ticking after the
 * first failure. Item-handler capabilities are cached per side and dropped in invalidateCaps.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/** Owns one legacy TileEntity, persists it, exposes its capabilities, and drives original ticks. */
public final class LegacyBlockEntity extends BlockEntity {
    private final ModernContentBridge content;
    private Object legacy;
    /**
     * An empty array means there is no snapshot, so legacy() creates a fresh object instead of
     * restoring one. The field is volatile so a read from another thread sees the latest assigned
     * array.
     */
    private volatile byte[] saved = new byte[0];
    /**
     * This is the legacy key stored beside the snapshot. When it is null because the tag lacked
     * it, the key mismatch checks are skipped.
     */
    private String savedBlock;
    /**
     * captureChanges and markLegacyDirty set this flag. It is cleared only when a block update is
     * actually sent.
     */
    private boolean updatePending;
    private boolean logicSuspended;
    private long successfulTicks;
    /**
     * Holds one lazy handler per side; a null side is a valid HashMap key.
     */
    private final Map<Direction, LazyOptional<IItemHandler>> inventories = new HashMap<>();

    /**
     * Returns a copy, so callers cannot change the stored snapshot.
     */
    public byte[] renderData() {return saved.clone();}
    public ModernContentBridge content() {return content;}
    /**
     * Compares by identity, not equality.
     */
    public boolean owns(Object original) {return legacy == original;}
    public boolean logicSuspended() {return logicSuspended;}
    public long successfulTicks() {return successfulTicks;}

    public LegacyBlockEntity(ModernContentBridge content, BlockPos position, BlockState state) {
        super(content.tileType(), position, state);
        this.content = content;
    }

    /**
     * The key is read from the current block state on every call, so it follows state changes.
     */
    private String key() {return content.legacyBlock(m_58900_()).legacyKey();}

    /**
     * Builds the object only once and returns the cached instance afterwards. It throws when
     * f_58857_ is null or m_58901_ is true.
     */
    public Object legacy() {
        if (f_58857_ == null || m_58901_()) throw new IllegalStateException("Legacy tile has no live host level");
        try {
            Object world = content.services().worlds().bound(f_58857_);
            if (legacy == null) {
                // A snapshot saved under another key is refused rather than loaded into the wrong
                // tile type.
                if (savedBlock != null && !savedBlock.equals(key()))
                    throw new IllegalStateException("Saved legacy tile belongs to " + savedBlock + ", not " + key());
                legacy = saved.length == 0
                        ? content.services().tiles().create(key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world,
                        f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_())
                        : content.services().tiles().snapshotInstance(null, saved);
                // snapshotInstance may yield null. Then nothing is attached, null is returned, and
                // the next call retries. attach runs before and after load, so the object leaves
                // load bound to this host's key, metadata, world and coordinates.
                if (legacy != null && saved.length != 0) {
                    content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world,
                            f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
                    content.services().tiles().load(legacy, saved);
                    content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world,
                            f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
                }
            }
            return legacy;
        } catch (Exception failure) {
            // Dropping a half-built object makes the next call start over instead of returning it.
            legacy = null;
            throw new IllegalStateException("Cannot create/load original TileEntity " + key() + " at " + f_58858_, failure);
        }
    }

    /**
     * Does a linear search of the declared blocks for this key. It returns null when there is no
     * entry or the entry has no tile for the current metadata; otherwise it calls legacy(), which
     * can still throw.
     */
    public Object legacyOrNull() {
        LegacyContent.Block entry = content.declarations().blocks().stream()
                .filter(block -> block.key().equals(key())).findFirst().orElse(null);
        return entry != null && entry.hasTile(m_58900_().m_61143_(ModernContentBridge.METADATA)) ? legacy() : null;
    }

    public void replace(Object value) {
        try {
            // Attaching happens before assignment, so a failed attach leaves the current object in
            // place.
            Object world = content.services().worlds().bound(f_58857_);
            content.services().tiles().attach(value, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world,
                    f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
            legacy = value;
            // Clearing the snapshot means the next captureChanges sees different bytes and sends
            // an update. It also stops a stale snapshot from being restored later.
            saved = new byte[0];
            this.m_6596_();
        } catch (Exception error) {
            throw new IllegalStateException("Cannot replace old TileEntity", error);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        saved = tag.m_128463_("mfcl_legacy_nbt");
        savedBlock = tag.m_128441_("mfcl_legacy_block") ? tag.m_128461_("mfcl_legacy_block") : null;
        // With f_58857_.f_46443_ set, a live object is updated in place from the new bytes.
        // Otherwise it is invalidated so legacy() rebuilds it from them.
        if (legacy != null) {
            if (f_58857_ != null && f_58857_.f_46443_ && !m_58901_() && saved.length != 0
                    && (savedBlock == null || savedBlock.equals(key()))) {
                try {
                    Object updated = content.services().tiles().snapshotInstance(legacy, saved);
                    // A different returned instance replaces the old one, which is invalidated
                    // first.
                    if (updated != legacy) { invalidateLegacy(); legacy = updated; }
                    content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA),
                            content.services().worlds().bound(f_58857_), f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
                    content.services().tiles().load(legacy, saved);
                    content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA),
                            content.services().worlds().bound(f_58857_), f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
                } catch (Exception failure) {
                    throw new IllegalStateException("Cannot update original client TileEntity", failure);
                }
            } else invalidateLegacy();
        }
        if (f_58857_ != null && f_58857_.f_46443_) { requestModelDataUpdate(); f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3); }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // With no live object, the last saved bytes are written unchanged, so unloaded data
        // survives another save.
        try { if (legacy != null) saved = content.services().tiles().save(legacy); }
        catch (Exception error) { throw new IllegalStateException("Cannot save original TileEntity " + key(), error); }
        tag.m_128359_("mfcl_legacy_block", key());
        tag.m_128382_("mfcl_legacy_nbt", saved);
    }

    @Override public CompoundTag m_5995_() {return m_187482_();}
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void synchronize() {captureChanges(true);}

    /**
     * Only a snapshot that differs from the stored bytes marks the entity changed. Sends are
     * throttled unless immediate: at game time 1003, 1003 % 5 = 3, so the update waits until time
     * 1005. Nothing is sent when f_46443_ is set.
     */
    public void captureChanges(boolean immediate) {
        try {
            if (legacy != null) {
                byte[] next = content.services().tiles().save(legacy);
                if (!Arrays.equals(next, saved)) {
                    saved = next; updatePending = true; this.m_6596_();
                }
            }
        } catch (Exception error) {
            throw new IllegalStateException("Cannot snapshot legacy tile for rendering", error);
        }
        if (updatePending && f_58857_ != null && !f_58857_.f_46443_ && (immediate || f_58857_.m_46467_() % 5L == 0L)) {
            updatePending = false;
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Sets the pending flag without re-snapshotting, so the next captureChanges sends an update
     * even if the bytes did not change.
     */
    public void markLegacyDirty() {this.m_6596_(); updatePending = true;}

    public void tickServer() {
        if (logicSuspended || m_58901_() || f_58857_ == null || f_58857_.f_46443_) return;
        try {
            // successfulTicks counts only calls where logicTransaction returns true.
            boolean ticked = content.logicTransaction(f_58857_, f_58858_,
                    () -> content.services().logic().tick(legacyOrNull()), false);
            if (ticked) successfulTicks++;
        } catch (Exception | LinkageError failure) {
            logicSuspended = true;
            LegacyDiagnostics.legacyFailure("tile tick " + key(), failure);
            // The entity now registered at this position may be another instance, and it is
            // suspended as well.
            if (f_58857_.m_7702_(f_58858_) instanceof LegacyBlockEntity current) current.logicSuspended = true;
            LogUtils.getLogger().error("MFCL paused original tile logic for {} at {} after rollback", key(), f_58858_, failure);
        }
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER && f_58857_ != null && !m_58901_()) {
            try {
                // supports is evaluated on each request and may receive null from legacyOrNull().
                // Only the handler creation is cached per side.
                if (content.services().inventories().supports(legacyOrNull()))
                    return inventories.computeIfAbsent(side, direction -> LazyOptional.of(() ->
                            new LegacyInventoryHandler(this, direction))).cast();
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot expose original inventory", failure);
            }
        }
        return super.getCapability(capability, side);
    }

    @Override public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating before clearing lets existing holders see the handlers as gone. Later
        // requests then create new ones.
        inventories.values().forEach(LazyOptional::invalidate);
        inventories.clear();
    }

    @Override public void m_155250_(BlockState state) {
        super.m_155250_(state);
        if (legacy != null) {
            // Pushes the new metadata value into the live object; with no object there is nothing
            // to update.
            try {content.services().tiles().metadata(legacy, state.m_61143_(ModernContentBridge.METADATA));}
            catch (Exception error) {throw new IllegalStateException("Cannot synchronize old tile metadata", error);}
        }
    }

    /**
     * The finally block clears the reference even when invalidate throws.
     */
    private void invalidateLegacy() {
        try {content.services().tiles().invalidate(legacy);}
        catch (Exception error) {throw new IllegalStateException("Cannot invalidate original TileEntity " + key(), error);}
        finally {legacy = null;}
    }

    @Override public void m_7651_() {
        if (legacy != null) {
            // The snapshot and key are captured before invalidation, so the data remains in saved
            // and savedBlock after the object is dropped.
            try {saved = content.services().tiles().save(legacy); savedBlock = key();}
            catch (Exception error) {throw new IllegalStateException("Cannot retain old tile data during removal", error);}
            invalidateLegacy();
        }
        super.m_7651_();
    }

    /**
     * Returns the same packet as getUpdatePacket.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
