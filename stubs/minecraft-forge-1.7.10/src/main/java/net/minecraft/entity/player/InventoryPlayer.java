// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.InventoryPlayer: the main slots and the selected slot.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public int field_70461_c;
}
