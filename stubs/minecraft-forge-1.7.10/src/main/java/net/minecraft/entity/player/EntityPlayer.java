// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayer: a player's inventory.
package net.minecraft.entity.player;

public abstract class EntityPlayer {
    public InventoryPlayer field_71071_by = new InventoryPlayer();
}
