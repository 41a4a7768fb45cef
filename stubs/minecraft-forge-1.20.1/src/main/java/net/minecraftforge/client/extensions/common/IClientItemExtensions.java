// Stand-in for Forge 47's net.minecraftforge.client.extensions.common.IClientItemExtensions: an item's client hooks.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The item's own renderer; null for the ordinary one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
