// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.Slot: an inventory slot at a screen position.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class Slot {
    private final int slotIndex;
    public final IInventory field_75224_c;
    public int field_75222_d;
    public int field_75223_e;
    public int field_75221_f;

    public Slot(IInventory inventory, int index, int x, int y) {
        this.field_75224_c = inventory;
        this.slotIndex = index;
        field_75223_e = x;
        field_75221_f = y;
    }

    /** The stack in the slot. */
    public ItemStack func_75211_c() {
        return field_75224_c.func_70301_a(slotIndex);
    }

    /** Whether the slot holds a stack. */
    public boolean func_75216_d() {
        return func_75211_c() != null;
    }

    /** Puts a stack in the slot. */
    public void func_75215_d(ItemStack stack) {
        field_75224_c.func_70299_a(slotIndex, stack);
        func_75218_e();
    }

    /** The slot changed. */
    public void func_75218_e() {
        field_75224_c.func_70296_d();
    }

    /** Takes up to {@code amount} items out. */
    public ItemStack func_75209_a(int amount) {
        return field_75224_c.func_70298_a(slotIndex, amount);
    }

    /** Whether a stack may go in. */
    public boolean func_75214_a(ItemStack stack) {
        return true;
    }

    /** The most items the slot holds. */
    public int func_75219_a() {
        return field_75224_c.func_70297_j_();
    }

    /** Whether the player may take the stack. */
    public boolean func_82869_a(EntityPlayer player) {
        return true;
    }

    /** The player took the stack. */
    public void func_82870_a(EntityPlayer player, ItemStack stack) {
        func_75218_e();
    }
}
