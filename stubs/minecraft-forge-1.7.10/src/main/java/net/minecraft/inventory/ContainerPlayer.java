// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.ContainerPlayer: the player's own inventory menu.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;

public class ContainerPlayer extends Container {
    public boolean field_75180_g;
    private final EntityPlayer field_82862_h;

    /** The armor slots, then the main inventory, then the hotbar, as the game lays them out. */
    public ContainerPlayer(InventoryPlayer inventory, boolean localWorld, EntityPlayer player) {
        field_75180_g = localWorld;
        field_82862_h = player;
        for (int slot = 0; slot < 4; slot++) func_75146_a(new Slot(inventory, inventory.func_70302_i_() - 1 - slot, 8, 8 + slot * 18));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) func_75146_a(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) func_75146_a(new Slot(inventory, column, 8 + column * 18, 142));
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }
}
