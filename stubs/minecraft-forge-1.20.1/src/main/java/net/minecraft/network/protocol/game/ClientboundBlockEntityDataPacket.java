// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: a block entity's update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    /** create: the block entity's position and update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity entity) {
        return new ClientboundBlockEntityDataPacket(entity.m_58899_(), entity.m_5995_());
    }

    /** getTag */
    public CompoundTag m_131708_() { return tag; }
}
