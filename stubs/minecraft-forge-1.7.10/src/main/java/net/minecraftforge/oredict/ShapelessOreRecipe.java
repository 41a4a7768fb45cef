// Stand-in for Forge 1.7.10's net.minecraftforge.oredict.ShapelessOreRecipe: stacks, stack lists or ore names, and its output.
package net.minecraftforge.oredict;

import java.util.ArrayList;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.world.World;

public class ShapelessOreRecipe implements IRecipe {
    private final ItemStack output;
    private ArrayList<Object> input = new ArrayList<Object>();

    public ShapelessOreRecipe(ItemStack result, Object... recipe) {
        output = result.func_77946_l();
        for (Object ingredient : recipe) input.add(ShapedOreRecipe.ingredient(ingredient));
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        return grid.matches(input);
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting grid) {
        return output.func_77946_l();
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }

    public ArrayList<Object> getInput() {
        return input;
    }
}
