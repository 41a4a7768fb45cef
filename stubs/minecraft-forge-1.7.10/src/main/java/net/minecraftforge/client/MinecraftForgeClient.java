// Stand-in for Forge 1.7.10's net.minecraftforge.client.MinecraftForgeClient: item renderers (none registered) and the render pass.
package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

public final class MinecraftForgeClient {
    static int renderPass = -1;

    public static IItemRenderer getItemRenderer(ItemStack item, IItemRenderer.ItemRenderType type) {
        return null;
    }

    public static int getRenderPass() {
        return renderPass;
    }
}
