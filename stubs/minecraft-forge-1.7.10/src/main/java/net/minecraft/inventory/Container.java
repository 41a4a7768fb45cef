// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.Container: a menu's slots.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public abstract class Container {
    public List<Slot> field_75151_b = new ArrayList<Slot>();

    /** Adds a slot. */
    protected Slot func_75146_a(Slot slot) {
        field_75151_b.add(slot);
        return slot;
    }

    /** Whether the player may use it. */
    public abstract boolean func_75145_c(EntityPlayer player);
}
