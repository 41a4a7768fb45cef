// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.Container: a menu's slots and the clicks on them.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public List field_75153_a = new ArrayList();
    public List<Slot> field_75151_b = new ArrayList<Slot>();
    public int field_75152_c;

    /** Adds a slot. */
    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        field_75153_a.add(null);
        return slot;
    }

    /** Remembers each slot's stack as last sent (there is no listener to send it to here). */
    public void func_75142_b() {
        for (int index = 0; index < field_75151_b.size(); index++) {
            ItemStack now = field_75151_b.get(index).func_75211_c();
            if (!ItemStack.func_77989_b((ItemStack) field_75153_a.get(index), now)) field_75153_a.set(index, now == null ? null : now.func_77946_l());
        }
    }

    /** A menu button was pressed; nothing handles it unless overridden. */
    public boolean func_75140_a(EntityPlayer player, int id) {
        return false;
    }

    /** Shift-click: by default nothing moves. */
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot slot = field_75151_b.get(index);
        return slot != null ? slot.func_75211_c() : null;
    }

    /** A click: mode 0 picks up or puts down (button 0 all, 1 one or half), mode 1 moves by shift-click; slot -999 is outside. */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        ItemStack carried = inventory.func_70445_o();
        if (mode == 0 && slotId == -999) {
            if (carried != null) {
                player.func_71019_a(button == 0 ? carried : carried.func_77979_a(1), true);
                if (button == 0 || carried.field_77994_a == 0) inventory.func_70437_b(null);
            }
            return null;
        }
        if (slotId < 0 || slotId >= field_75151_b.size()) return null;
        Slot slot = field_75151_b.get(slotId);
        if (mode == 1) {
            // The transfer runs once here, while the real container repeats it as long as the
            // result keeps the same item.
            ItemStack moved = slot.func_82869_a(player) ? func_82846_b(player, slotId) : null;
            return moved == null ? null : moved.func_77946_l();
        }
        // Every mode other than 0 and 1 does nothing here, while the real container also handles
        // hotbar swaps, creative cloning, throwing, dragging and double-click collecting.
        if (mode != 0) return null;
        ItemStack inSlot = slot.func_75211_c();
        ItemStack result = inSlot == null ? null : inSlot.func_77946_l();
        if (inSlot == null) {
            if (carried != null && slot.func_75214_a(carried)) {
                int amount = Math.min(button == 0 ? carried.field_77994_a : 1, slot.func_75219_a());
                if (amount > 0) slot.func_75215_d(carried.func_77979_a(amount));
                if (carried.field_77994_a == 0) inventory.func_70437_b(null);
            }
        } else if (slot.func_82869_a(player)) {
            if (carried == null) {
                ItemStack taken = slot.func_75209_a(button == 0 ? inSlot.field_77994_a : (inSlot.field_77994_a + 1) / 2);
                inventory.func_70437_b(taken);
                slot.func_82870_a(player, taken);
            } else if (slot.func_75214_a(carried)) {
                if (inSlot.func_77969_a(carried) && ItemStack.func_77970_a(inSlot, carried)) {
                    int amount = Math.min(button == 0 ? carried.field_77994_a : 1,
                            Math.min(slot.func_75219_a(), inSlot.func_77976_d()) - inSlot.field_77994_a);
                    if (amount > 0) {
                        carried.func_77979_a(amount);
                        inSlot.field_77994_a += amount;
                        if (carried.field_77994_a == 0) inventory.func_70437_b(null);
                    }
                } else if (carried.field_77994_a <= slot.func_75219_a()) {
                    slot.func_75215_d(carried);
                    inventory.func_70437_b(inSlot);
                }
            }
            slot.func_75218_e();
        }
        return result;
    }

    /** Merges a stack into slots start..end-1 (stacking first, then empty slots); whether anything moved. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int step = 0; step < end - start && stack.field_77994_a > 0; step++) {
                Slot slot = field_75151_b.get(reverse ? end - 1 - step : start + step);
                ItemStack inSlot = slot.func_75211_c();
                if (pass == 0 && inSlot != null && inSlot.func_77969_a(stack) && ItemStack.func_77970_a(inSlot, stack)) {
                    int amount = Math.min(stack.field_77994_a, stack.func_77976_d() - inSlot.field_77994_a);
                    if (amount <= 0) continue;
                    inSlot.field_77994_a += amount;
                    stack.field_77994_a -= amount;
                    slot.func_75218_e();
                    moved = true;
                } else if (pass == 1 && inSlot == null) {
                    slot.func_75215_d(stack.func_77946_l());
                    stack.field_77994_a = 0;
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Closed: what the cursor carries falls to the ground. */
    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        if (inventory.func_70445_o() != null) {
            player.func_71019_a(inventory.func_70445_o(), false);
            inventory.func_70437_b(null);
        }
    }

    /** Whether the player may use it. */
    public abstract boolean func_75145_c(EntityPlayer player);
}
