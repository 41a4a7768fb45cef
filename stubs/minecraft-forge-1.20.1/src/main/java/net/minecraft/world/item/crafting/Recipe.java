// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Recipe: matches a container and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean m_5818_(C container, Level level);

    ItemStack m_5874_(C container, RegistryAccess registries);

    boolean m_8004_(int width, int height);

    ItemStack m_8043_(RegistryAccess registries);

    ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();

    RecipeType<?> m_6671_();

    /** getRemainingItems: nothing stays behind. */
    default NonNullList<ItemStack> m_7457_(C container) { return NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_); }

    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); }
}
