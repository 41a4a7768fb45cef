// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTSizeTracker: the byte limit of a read.
package net.minecraft.nbt;

public class NBTSizeTracker {
    final long max;

    public NBTSizeTracker(long max) {
        this.max = max;
    }
}
