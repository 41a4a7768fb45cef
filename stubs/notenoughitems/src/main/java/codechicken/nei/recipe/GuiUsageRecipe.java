// Stand-in for NEI's codechicken.nei.recipe.GuiUsageRecipe: the registered usage handlers.
package codechicken.nei.recipe;

import java.util.ArrayList;

public final class GuiUsageRecipe {
    public static final ArrayList<IUsageHandler> usagehandlers = new ArrayList<IUsageHandler>();

    private GuiUsageRecipe() {}
}
