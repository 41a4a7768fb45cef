// Stand-in for NEI's codechicken.nei.api.API: where mods register their recipe and usage handlers.
package codechicken.nei.api;

import codechicken.nei.recipe.GuiCraftingRecipe;
import codechicken.nei.recipe.GuiUsageRecipe;
import codechicken.nei.recipe.ICraftingHandler;
import codechicken.nei.recipe.IUsageHandler;

public final class API {
    private API() {}

    public static void registerRecipeHandler(ICraftingHandler handler) {
        GuiCraftingRecipe.craftinghandlers.add(handler);
    }

    public static void registerUsageHandler(IUsageHandler handler) {
        GuiUsageRecipe.usagehandlers.add(handler);
    }
}
