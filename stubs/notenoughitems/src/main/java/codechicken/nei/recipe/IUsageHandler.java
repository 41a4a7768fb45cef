// Stand-in for NEI's codechicken.nei.recipe.IUsageHandler: the recipes that use an ingredient.
package codechicken.nei.recipe;

import codechicken.nei.PositionedStack;
import java.util.List;

public interface IUsageHandler {
    String getRecipeName();

    int numRecipes();

    PositionedStack getResultStack(int recipe);

    List<PositionedStack> getIngredientStacks(int recipe);

    List<PositionedStack> getOtherStacks(int recipe);

    IUsageHandler getUsageHandler(String inputId, Object... ingredients);
}
