// Stand-in for Forge 1.7.10's net.minecraftforge.client.IItemRenderer: a custom item renderer and its render types.
package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

public interface IItemRenderer {
    enum ItemRenderType { ENTITY, EQUIPPED, EQUIPPED_FIRST_PERSON, INVENTORY, FIRST_PERSON_MAP }

    enum ItemRendererHelper { ENTITY_ROTATION, ENTITY_BOBBING, EQUIPPED_BLOCK, BLOCK_3D, INVENTORY_BLOCK }

    boolean handleRenderType(ItemStack item, ItemRenderType type);

    boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper);

    /** Draws the item; data holds the RenderBlocks, then (outside the inventory) the entity. */
    void renderItem(ItemRenderType type, ItemStack item, Object... data);
}
