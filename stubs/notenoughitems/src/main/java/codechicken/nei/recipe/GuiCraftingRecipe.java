// Stand-in for NEI's codechicken.nei.recipe.GuiCraftingRecipe: the registered recipe handlers.
package codechicken.nei.recipe;

import java.util.ArrayList;

public final class GuiCraftingRecipe {
    public static final ArrayList<ICraftingHandler> craftinghandlers = new ArrayList<ICraftingHandler>();

    private GuiCraftingRecipe() {}
}
