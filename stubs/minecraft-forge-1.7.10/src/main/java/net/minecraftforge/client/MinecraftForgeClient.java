// Stand-in for Forge 1.7.10's net.minecraftforge.client.MinecraftForgeClient: the registered item renderers and the render pass.
package net.minecraftforge.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public final class MinecraftForgeClient {
    static int renderPass = -1;
    private static final Map<Item, IItemRenderer> customItemRenderers = new IdentityHashMap<Item, IItemRenderer>();

    /** Draws an item with a renderer in the render types it handles. */
    public static void registerItemRenderer(Item item, IItemRenderer renderer) {
        customItemRenderers.put(item, renderer);
    }

    /** The renderer of the stack's item when it handles this render type, else null. */
    public static IItemRenderer getItemRenderer(ItemStack item, IItemRenderer.ItemRenderType type) {
        IItemRenderer renderer = customItemRenderers.get(item.func_77973_b());
        return renderer != null && renderer.handleRenderType(item, type) ? renderer : null;
    }

    public static int getRenderPass() {
        return renderPass;
    }
}
