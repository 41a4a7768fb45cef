// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapelessRecipe: each stack in the grid meets one ingredient.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        // Group and category are dropped, unlike vanilla.
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return result; }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) { return result.m_41777_(); }

    @Override public boolean m_8004_(int width, int height) { return width * height >= ingredients.size(); }

    /** No vanilla serializers in the stand-in. */
    @Override public RecipeSerializer<?> m_7707_() { return null; }

    /** matches: greedy one-to-one assignment of the grid's stacks to the ingredients. */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        List<Ingredient> open = new ArrayList<>(ingredients);
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            ItemStack stack = grid.m_8020_(slot);
            if (stack.m_41619_()) continue;
            int match = 0;
            while (match < open.size() && !open.get(match).test(stack)) match++;
            if (match == open.size()) return false;
            open.remove(match);
        }
        return open.isEmpty();
    }
}
