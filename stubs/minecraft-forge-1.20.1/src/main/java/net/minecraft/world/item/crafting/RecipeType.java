// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeType: a named kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    /** SMELTING */
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");

    /** simple: a type named {@code id}. */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        return new RecipeType<>() {
            @Override public String toString() { return id; }
        };
    }
}
