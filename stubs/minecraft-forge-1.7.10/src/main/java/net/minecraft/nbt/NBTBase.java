// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTBase: the base of tags (serializable in the stand-in).
package net.minecraft.nbt;

public abstract class NBTBase implements java.io.Serializable {
}
