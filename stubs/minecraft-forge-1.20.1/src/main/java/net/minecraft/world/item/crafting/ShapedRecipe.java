// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapedRecipe: a width x height pattern anywhere in the grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> ingredients, ItemStack result) {
        // Group and category are dropped here; vanilla keeps both and returns them.
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int m_44220_() { return width; }

    public int m_44221_() { return height; }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return result; }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) { return result.m_41777_(); }

    @Override public boolean m_8004_(int width, int height) { return width >= this.width && height >= this.height; }

    /** No vanilla serializers in the stand-in. */
    @Override public RecipeSerializer<?> m_7707_() { return null; }

    /** matches: the pattern at some offset, every other cell empty (no mirroring). */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        for (int dx = 0; dx + width <= grid.m_39347_(); dx++)
            for (int dy = 0; dy + height <= grid.m_39346_(); dy++) if (matches(grid, dx, dy)) return true;
        return false;
    }

    private boolean matches(CraftingContainer grid, int dx, int dy) {
        for (int x = 0; x < grid.m_39347_(); x++)
            for (int y = 0; y < grid.m_39346_(); y++) {
                ItemStack stack = grid.m_8020_(x + y * grid.m_39347_());
                boolean inside = x >= dx && y >= dy && x < dx + width && y < dy + height;
                Ingredient wanted = inside ? ingredients.get(x - dx + (y - dy) * width) : Ingredient.f_43901_;
                if (wanted.m_43947_() ? !stack.m_41619_() : !wanted.test(stack)) return false;
            }
        return true;
    }
}
