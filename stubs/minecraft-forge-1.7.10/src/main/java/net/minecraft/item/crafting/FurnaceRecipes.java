// Stand-in for Minecraft 1.7.10's net.minecraft.item.crafting.FurnaceRecipes: smelting inputs, outputs and experience.
package net.minecraft.item.crafting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;

public final class FurnaceRecipes {
    private static final FurnaceRecipes INSTANCE = new FurnaceRecipes();
    private final Map<ItemStack, ItemStack> smeltingList = new LinkedHashMap<ItemStack, ItemStack>();
    private final Map<ItemStack, Float> field_77605_c = new HashMap<ItemStack, Float>();

    /** The instance. */
    public static FurnaceRecipes func_77602_a() {
        return INSTANCE;
    }

    /** Adds a recipe. */
    public void func_151394_a(ItemStack input, ItemStack output, float experience) {
        smeltingList.put(input, output);
        field_77605_c.put(output, experience);
    }

    /** The live input-to-output map. */
    public Map<ItemStack, ItemStack> func_77599_b() {
        return smeltingList;
    }

    /** The experience of smelting into the given output. */
    public float func_151398_b(ItemStack output) {
        for (Map.Entry<ItemStack, Float> entry : field_77605_c.entrySet()) {
            ItemStack key = entry.getKey();
            if (key.func_77973_b() == output.func_77973_b()
                    && (key.func_77960_j() == 32767 || key.func_77960_j() == output.func_77960_j())) return entry.getValue();
        }
        return 0.0F;
    }
}
