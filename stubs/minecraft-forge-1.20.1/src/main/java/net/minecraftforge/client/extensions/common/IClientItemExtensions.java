// Stand-in for Forge 47's net.minecraftforge.client.extensions.common.IClientItemExtensions: an item's client hooks.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The client extensions of a stack's item. */
    static IClientItemExtensions of(ItemStack stack) { return of(stack.m_41720_()); }

    /** The client extensions an item gave, else the default ones. */
    static IClientItemExtensions of(Item item) {
        return item.getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    /** The item's own renderer; null for the ordinary one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
