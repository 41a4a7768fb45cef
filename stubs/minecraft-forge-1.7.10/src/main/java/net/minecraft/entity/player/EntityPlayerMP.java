// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayerMP: a server-side player.
package net.minecraft.entity.player;

public abstract class EntityPlayerMP extends EntityPlayer {
}
