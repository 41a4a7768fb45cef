// Stand-in for Forge 47's net.minecraftforge.common.crafting.AbstractIngredient: a custom ingredient with its own serializer.
package net.minecraftforge.common.crafting;

import net.minecraft.world.item.crafting.Ingredient;

public abstract class AbstractIngredient extends Ingredient {
    public abstract boolean isSimple();

    public abstract IIngredientSerializer<? extends Ingredient> getSerializer();
}
