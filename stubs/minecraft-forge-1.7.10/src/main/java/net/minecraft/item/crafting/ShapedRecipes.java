// Stand-in for Minecraft 1.7.10's net.minecraft.item.crafting.ShapedRecipes: a grid of stacks and its output.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Matches the pattern only as given, unlike Minecraft, which also tries it mirrored left to right.
 */
public final class ShapedRecipes implements IRecipe {
    public final int field_77576_b;
    public final int field_77577_c;
    public final ItemStack[] field_77574_d;
    private final ItemStack output;
    private boolean field_92101_f;

    public ShapedRecipes(int width, int height, ItemStack[] items, ItemStack output) {
        this.field_77576_b = width;
        this.field_77577_c = height;
        this.field_77574_d = items;
        this.output = output;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        return grid.matches(field_77574_d, field_77576_b, field_77577_c);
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
