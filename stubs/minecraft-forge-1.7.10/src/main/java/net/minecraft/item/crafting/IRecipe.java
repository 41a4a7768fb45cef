// Stand-in for Minecraft 1.7.10's net.minecraft.item.crafting.IRecipe: a crafting recipe's match, result and output.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public interface IRecipe {
    /** Whether the grid matches. */
    boolean func_77569_a(InventoryCrafting grid, World world);

    /** The result for the grid. */
    ItemStack func_77572_b(InventoryCrafting grid);

    ItemStack func_77571_b();
}
