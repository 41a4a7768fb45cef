// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.IInventory: numbered slots holding stacks.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public interface IInventory {
    /** The number of slots. */
    int func_70302_i_();

    /** A slot's stack. */
    ItemStack func_70301_a(int slot);

    /** Sets a slot's stack. */
    void func_70299_a(int slot, ItemStack stack);
}
