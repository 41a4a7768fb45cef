// Stand-in for NEI's codechicken.nei.recipe.ICraftingHandler: the recipes that make a result.
package codechicken.nei.recipe;

import codechicken.nei.PositionedStack;
import java.util.List;

public interface ICraftingHandler {
    String getRecipeName();

    int numRecipes();

    PositionedStack getResultStack(int recipe);

    List<PositionedStack> getIngredientStacks(int recipe);

    List<PositionedStack> getOtherStacks(int recipe);

    ICraftingHandler getRecipeHandler(String outputId, Object... results);
}
