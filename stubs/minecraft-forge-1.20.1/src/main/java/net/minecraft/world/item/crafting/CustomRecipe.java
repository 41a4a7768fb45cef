// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.CustomRecipe: a crafting recipe whose logic is code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) { this.id = id; }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return ItemStack.f_41583_; }
}
