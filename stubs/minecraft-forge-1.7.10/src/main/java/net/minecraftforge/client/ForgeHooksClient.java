// Stand-in for Forge 1.7.10's net.minecraftforge.client.ForgeHooksClient: the render pass and the custom item renderer hooks (no renderers: nothing drawn).
package net.minecraftforge.client;

import java.util.Random;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

public final class ForgeHooksClient {
    public static void setRenderPass(int pass) {
        MinecraftForgeClient.renderPass = pass;
    }

    public static boolean renderInventoryItem(RenderBlocks blocks, TextureManager engine, ItemStack item, boolean inColor,
                                              float zLevel, float x, float y) {
        return false;
    }

    public static void renderEquippedItem(IItemRenderer.ItemRenderType type, IItemRenderer renderer, RenderBlocks blocks,
                                          EntityLivingBase entity, ItemStack item) {}

    public static boolean renderEntityItem(EntityItem entity, ItemStack item, float bobing, float rotation, Random random,
                                           TextureManager engine, RenderBlocks blocks, int count) {
        return false;
    }
}
