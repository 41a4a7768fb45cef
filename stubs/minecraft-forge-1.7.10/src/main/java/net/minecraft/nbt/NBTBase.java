// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTBase: the base of tags.
package net.minecraft.nbt;

public abstract class NBTBase {
}
