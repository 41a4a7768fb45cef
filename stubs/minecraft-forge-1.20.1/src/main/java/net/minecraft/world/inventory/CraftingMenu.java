// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.CraftingMenu: result slot 0, grid 1-9, then the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CraftingMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer grid = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer result = new SimpleContainer(1);
    private final Level level;

    public CraftingMenu(int id, Inventory inventory) {
        super(null, id);
        level = inventory.f_35978_.m_9236_();
        m_38897_(new Slot(result, 0, 124, 35) {
            @Override public void m_142406_(Player player, ItemStack stack) {
                // Taking the result only shrinks each filled grid slot by one, whereas vanilla's
                // result slot also puts back remaining items such as empty buckets.
                for (int i = 0; i < 9; i++) if (!grid.m_8020_(i).m_41619_()) grid.m_8020_(i).m_41774_(1);
            }
        });
        for (int i = 0; i < 9; i++) m_38897_(new Slot(grid, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        addInventorySlots(inventory, 84);
    }

    /** broadcastChanges: recomputes the result from the level's recipes. */
    @Override public void m_38946_() {
        result.m_6836_(0, level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level)
                .map(recipe -> recipe.m_5874_(grid, level.m_9598_())).orElse(ItemStack.f_41583_));
    }

    @Override public boolean m_6875_(Player player) { return true; }

    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
