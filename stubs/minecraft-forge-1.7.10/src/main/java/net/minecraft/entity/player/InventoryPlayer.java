// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.InventoryPlayer: the main slots, the selected slot and the carried stack.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;
    public EntityPlayer field_70458_d;
    private ItemStack carried;

    public InventoryPlayer(EntityPlayer player) {
        field_70458_d = player;
    }

    /** The selected stack. */
    public ItemStack func_70448_g() {
        // A negative selection throws here, where the real inventory gives null.
        return field_70461_c < 9 ? field_70462_a[field_70461_c] : null;
    }

    /** The stack carried by the cursor. */
    public ItemStack func_70445_o() {
        return carried;
    }

    /** Sets the stack carried by the cursor. */
    public void func_70437_b(ItemStack stack) {
        carried = stack;
    }

    @Override
    public int func_70302_i_() {
        return field_70462_a.length + field_70460_b.length;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        return slot < field_70462_a.length ? field_70462_a[slot] : field_70460_b[slot - field_70462_a.length];
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        if (slot < field_70462_a.length) field_70462_a[slot] = stack;
        else field_70460_b[slot - field_70462_a.length] = stack;
    }

    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack stack = func_70301_a(slot);
        if (stack == null) return null;
        if (stack.field_77994_a <= amount) {
            func_70299_a(slot, null);
            return stack;
        }
        return stack.func_77979_a(amount);
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    /**
     * Empty, unlike the real inventory, which records that it changed.
     */
    @Override
    public void func_70296_d() {}
}
