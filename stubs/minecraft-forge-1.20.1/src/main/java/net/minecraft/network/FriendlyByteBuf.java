// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: typed reads and writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void writeBoolean(boolean value) { source.writeBoolean(value); }

    public void writeByte(int value) { source.writeByte(value); }

    public void writeInt(int value) { source.writeInt(value); }

    public boolean readBoolean() { return source.readBoolean(); }

    public byte readByte() { return source.readByte(); }

    public int readInt() { return source.readInt(); }

    /** writeVarInt: 7 bits a byte, high bit set while more follow. */
    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    /** writeUtf with a length limit in characters. */
    public void m_130072_(String value, int max) {
        // Minecraft throws an EncoderException here, not an IllegalArgumentException.
        if (value.length() > max) throw new IllegalArgumentException("String too big (" + value.length() + " > " + max + ")");
        m_130087_(value.getBytes(StandardCharsets.UTF_8));
    }

    public void m_130070_(String value) { m_130072_(value, 32767); }

    public String m_130136_(int max) {
        String value = new String(m_130101_(max * 3), StandardCharsets.UTF_8);
        if (value.length() > max) throw new IllegalArgumentException("String too big (" + value.length() + " > " + max + ")");
        return value;
    }

    public String m_130277_() { return m_130136_(32767); }

    public void m_130087_(byte[] value) {
        m_130130_(value.length);
        source.writeBytes(value);
    }

    public byte[] m_130101_(int max) {
        int length = m_130242_();
        if (length < 0 || length > max) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + max);
        byte[] value = new byte[length];
        source.readBytes(value);
        return value;
    }

    public void m_130064_(BlockPos pos) {
        // Written as three ints, while Minecraft packs the position into one long.
        source.writeInt(pos.m_123341_());
        source.writeInt(pos.m_123342_());
        source.writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }

    /** writeItem: presence, item id, count, then the tag when there is one. */
    public void m_130055_(ItemStack stack) {
        source.writeBoolean(!stack.m_41619_());
        if (stack.m_41619_()) return;
        // The item is sent as its registry name string, while Minecraft writes its numeric
        // registry id as a VarInt.
        m_130070_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
        source.writeByte(stack.m_41613_());
        CompoundTag tag = stack.m_41783_();
        // A presence flag comes before the tag, while Minecraft writes the tag as NBT with a zero
        // type byte for none.
        source.writeBoolean(tag != null);
        try {
            if (tag != null) tag.write(new ByteBufOutputStream(source));
        } catch (IOException impossible) {
            throw new UncheckedIOException(impossible);
        }
    }

    public ItemStack m_130267_() {
        if (!source.readBoolean()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(m_130277_())), source.readByte());
        try {
            if (source.readBoolean()) stack.m_41751_(CompoundTag.read(new ByteBufInputStream(source)));
        } catch (IOException malformed) {
            throw new UncheckedIOException(malformed);
        }
        return stack;
    }
}
