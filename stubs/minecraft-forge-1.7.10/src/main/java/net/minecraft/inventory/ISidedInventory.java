// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.ISidedInventory: only its type is reached at boot.
package net.minecraft.inventory;

public interface ISidedInventory extends IInventory {
}
