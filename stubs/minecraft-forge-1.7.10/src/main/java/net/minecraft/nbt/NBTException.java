// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTException: text that JsonToNBT cannot read.
package net.minecraft.nbt;

public final class NBTException extends Exception {
    public NBTException(String message) {
        super(message);
    }
}
