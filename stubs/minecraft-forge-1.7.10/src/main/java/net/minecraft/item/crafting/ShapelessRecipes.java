// Stand-in for Minecraft 1.7.10's net.minecraft.item.crafting.ShapelessRecipes: a list of stacks and its output.
package net.minecraft.item.crafting;

import java.util.List;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class ShapelessRecipes implements IRecipe {
    public final List<ItemStack> field_77579_b;
    private final ItemStack output;

    public ShapelessRecipes(ItemStack output, List<ItemStack> items) {
        this.output = output;
        this.field_77579_b = items;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        return grid.matches(field_77579_b);
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting grid) {
        return output.func_77946_l();
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }
}
