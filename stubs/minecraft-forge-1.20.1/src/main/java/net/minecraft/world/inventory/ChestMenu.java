// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu: container rows above the player inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private ChestMenu(int id, Inventory inventory, Container container, int rows) {
        super(null, id);
        for (int i = 0; i < rows * 9; i++) m_38897_(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        addInventorySlots(inventory, 31 + rows * 18);
    }

    /** threeRows */
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) { return new ChestMenu(id, inventory, container, 3); }

    @Override public boolean m_6875_(Player player) { return true; }

    /**
     * Shift-click moves nothing and gives an empty stack; vanilla moves it between chest and
     * inventory.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
