// Stand-in for NEI's codechicken.nei.recipe.ShapelessRecipeHandler: shapeless crafting recipes, filling the grid in order.
package codechicken.nei.recipe;

import codechicken.nei.PositionedStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.ShapelessRecipes;

public class ShapelessRecipeHandler extends TemplateRecipeHandler {
    @Override
    public String getRecipeName() {
        return "Shapeless Crafting";
    }

    @Override
    protected CachedRecipe cache(IRecipe recipe) {
        // Only vanilla ShapelessRecipes are listed; NEI's handler also lists Forge's
        // ShapelessOreRecipe.
        if (!(recipe instanceof ShapelessRecipes)) return null;
        List<PositionedStack> ingredients = new ArrayList<PositionedStack>();
        List<?> items = ((ShapelessRecipes) recipe).field_77579_b;
        for (int index = 0; index < items.size(); index++)
            ingredients.add(new PositionedStack(items.get(index), 25 + index % 3 * 18, 6 + index / 3 * 18));
        return new CachedRecipe(ingredients, recipe.func_77571_b());
    }

    @Override
    public TemplateRecipeHandler newInstance() {
        return new ShapelessRecipeHandler();
    }
}
