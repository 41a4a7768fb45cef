// Stand-in for Minecraft 1.7.10's net.minecraft.item.crafting.CraftingManager: the crafting recipe list.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;

public final class CraftingManager {
    private static final CraftingManager INSTANCE = new CraftingManager();
    private final List<IRecipe> recipes = new ArrayList<IRecipe>();

    /** The instance. */
    public static CraftingManager func_77594_a() {
        return INSTANCE;
    }

    /** The live recipe list. */
    public List<IRecipe> func_77592_b() {
        return recipes;
    }
}
