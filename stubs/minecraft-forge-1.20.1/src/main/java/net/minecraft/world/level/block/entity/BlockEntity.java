// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity: position, state and level of a block's data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private BlockState state;
    private boolean removed;
    protected Level f_58857_;
    protected final BlockPos f_58858_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.state = state;
    }

    public Level m_58904_() { return f_58857_; }

    public BlockEntityType<?> m_58903_() { return type; }

    public void m_142339_(Level level) { f_58857_ = level; }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return state; }

    public void m_155250_(BlockState state) { this.state = state; }

    public boolean m_58901_() { return removed; }

    public void m_7651_() { removed = true; }

    /**
     * Does nothing, whereas Minecraft marks the chunk for saving and updates neighbouring
     * comparators.
     */
    public void m_6596_() {}

    public void m_142466_(CompoundTag tag) {}

    protected void m_183515_(CompoundTag tag) {}

    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithFullMetadata: the saved data plus the position. */
    public final CompoundTag m_187480_() {
        // No id tag is written; Minecraft's version also saves the type id.
        CompoundTag tag = m_187482_();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getUpdatePacket: none unless a subclass sends one. */
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Forge: no capabilities unless a subclass exposes them. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) { return LazyOptional.empty(); }

    public final <T> LazyOptional<T> getCapability(Capability<T> capability) { return getCapability(capability, null); }

    public void invalidateCaps() {}

    public void requestModelDataUpdate() {}
}
