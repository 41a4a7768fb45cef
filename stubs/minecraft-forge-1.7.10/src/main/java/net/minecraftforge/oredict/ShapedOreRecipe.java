// Stand-in for Forge 1.7.10's net.minecraftforge.oredict.ShapedOreRecipe: a pattern of stacks, stack lists or ore names, and its output.
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.world.World;

public class ShapedOreRecipe implements IRecipe {
    private final ItemStack output;
    private Object[] input;
    private int width;
    private int height;

    /** Rows of pattern strings, then (character, ingredient) pairs. */
    public ShapedOreRecipe(ItemStack result, Object... recipe) {
        output = result.func_77946_l();
        List<String> rows = new ArrayList<String>();
        int index = 0;
        while (index < recipe.length && recipe[index] instanceof String) rows.add((String) recipe[index++]);
        Map<Character, Object> keys = new HashMap<Character, Object>();
        for (; index + 1 < recipe.length; index += 2) keys.put((Character) recipe[index], ingredient(recipe[index + 1]));
        height = rows.size();
        width = rows.isEmpty() ? 0 : rows.get(0).length();
        input = new Object[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) input[y * width + x] = keys.get(rows.get(y).charAt(x));
        }
    }

    /** An Item or Block becomes a stack of any metadata; stacks are copied. */
    static Object ingredient(Object value) {
        if (value instanceof Item) return new ItemStack((Item) value, 1, 32767);
        if (value instanceof Block) return new ItemStack((Block) value, 1, 32767);
        if (value instanceof ItemStack) return ((ItemStack) value).func_77946_l();
        // An ore name stays a plain String here, whereas Forge replaces it with the ore
        // dictionary's list of stacks for that name.
        return value;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        return grid.matches(input, width, height);
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting grid) {
        return output.func_77946_l();
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }

    public Object[] getInput() {
        return input;
    }
}
