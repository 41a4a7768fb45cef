// Stand-in for Minecraft 1.7.10's net.minecraft.world.storage.WorldInfo: keeps the tag it is read from.
package net.minecraft.world.storage;

import net.minecraft.nbt.NBTTagCompound;

public class WorldInfo {
    private final NBTTagCompound tag;

    public WorldInfo(NBTTagCompound tag) {
        this.tag = tag;
    }
}
