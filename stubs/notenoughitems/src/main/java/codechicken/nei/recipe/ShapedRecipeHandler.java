// Stand-in for NEI's codechicken.nei.recipe.ShapedRecipeHandler: shaped crafting recipes, laid out as in the table.
package codechicken.nei.recipe;

import codechicken.nei.PositionedStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.ShapedRecipes;

public class ShapedRecipeHandler extends TemplateRecipeHandler {
    @Override
    public String getRecipeName() {
        return "Shaped Crafting";
    }

    @Override
    protected CachedRecipe cache(IRecipe recipe) {
        // Only vanilla ShapedRecipes are listed; NEI's handler also lists Forge's ShapedOreRecipe.
        if (!(recipe instanceof ShapedRecipes)) return null;
        ShapedRecipes shaped = (ShapedRecipes) recipe;
        List<PositionedStack> ingredients = new ArrayList<PositionedStack>();
        for (int row = 0; row < shaped.field_77577_c; row++)
            for (int column = 0; column < shaped.field_77576_b; column++) {
                Object slot = shaped.field_77574_d[row * shaped.field_77576_b + column];
                if (slot != null) ingredients.add(new PositionedStack(slot, 25 + column * 18, 6 + row * 18));
            }
        return new CachedRecipe(ingredients, shaped.func_77571_b());
    }

    @Override
    public TemplateRecipeHandler newInstance() {
        return new ShapedRecipeHandler();
    }
}
