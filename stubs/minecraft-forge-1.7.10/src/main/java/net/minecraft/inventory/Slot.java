// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.Slot: an inventory slot at a screen position.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    private final IInventory inventory;
    private final int index;
    public int field_75223_e;
    public int field_75221_f;

    public Slot(IInventory inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        field_75223_e = x;
        field_75221_f = y;
    }

    /** Puts a stack in the slot. */
    public void func_75215_d(ItemStack stack) {
        inventory.func_70299_a(index, stack);
    }
}
