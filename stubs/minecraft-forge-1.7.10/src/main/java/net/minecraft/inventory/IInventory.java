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

    /** Takes up to {@code amount} items out of a slot. */
    ItemStack func_70298_a(int slot, int amount);

    /** The most items a slot holds. */
    int func_70297_j_();

    /** The contents changed. */
    void func_70296_d();
}
