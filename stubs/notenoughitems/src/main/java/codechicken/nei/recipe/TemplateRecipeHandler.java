// Stand-in for NEI's codechicken.nei.recipe.TemplateRecipeHandler: a handler over the crafting manager's recipes,
// each cached as positioned ingredients on a 3x3 grid and a result.
package codechicken.nei.recipe;

import codechicken.nei.PositionedStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;

public abstract class TemplateRecipeHandler implements ICraftingHandler, IUsageHandler {
    public final List<CachedRecipe> arecipes = new ArrayList<CachedRecipe>();

    /** One recipe: its ingredients and result. */
    public static final class CachedRecipe {
        final List<PositionedStack> ingredients;
        final PositionedStack result;

        public CachedRecipe(List<PositionedStack> ingredients, ItemStack result) {
            this.ingredients = ingredients;
            this.result = new PositionedStack(result, 119, 24);
        }
    }

    /** The recipe as positioned stacks, or null when this handler does not show its kind. */
    protected abstract CachedRecipe cache(IRecipe recipe);

    public abstract TemplateRecipeHandler newInstance();

    @Override
    public ICraftingHandler getRecipeHandler(String outputId, Object... results) {
        TemplateRecipeHandler handler = newInstance();
        for (IRecipe recipe : CraftingManager.func_77594_a().func_77592_b()) {
            CachedRecipe cached = handler.cache(recipe);
            if (cached != null && outputId.equals("item") && sameType(cached.result.item, (ItemStack) results[0])) handler.arecipes.add(cached);
        }
        return handler;
    }

    @Override
    public IUsageHandler getUsageHandler(String inputId, Object... ingredients) {
        TemplateRecipeHandler handler = newInstance();
        for (IRecipe recipe : CraftingManager.func_77594_a().func_77592_b()) {
            CachedRecipe cached = handler.cache(recipe);
            if (cached == null || !inputId.equals("item")) continue;
            for (PositionedStack slot : cached.ingredients) {
                boolean uses = false;
                for (ItemStack option : slot.items) uses |= sameType(option, (ItemStack) ingredients[0]);
                if (uses) {
                    handler.arecipes.add(cached);
                    break;
                }
            }
        }
        return handler;
    }

    /** The same item, and the same damage unless either takes any damage (32767), as a crafting grid compares them. */
    static boolean sameType(ItemStack a, ItemStack b) {
        return a.func_77973_b() == b.func_77973_b()
                && (a.func_77960_j() == b.func_77960_j() || a.func_77960_j() == 32767 || b.func_77960_j() == 32767);
    }

    @Override
    public int numRecipes() {
        return arecipes.size();
    }

    @Override
    public PositionedStack getResultStack(int recipe) {
        return arecipes.get(recipe).result;
    }

    @Override
    public List<PositionedStack> getIngredientStacks(int recipe) {
        return arecipes.get(recipe).ingredients;
    }

    @Override
    public List<PositionedStack> getOtherStacks(int recipe) {
        return Collections.emptyList();
    }
}
