// Stand-in for Forge 1.7.10's net.minecraftforge.client.ForgeHooksClient: the render pass and the custom item renderer hooks, which place the registered renderer's drawing as Forge does.
package net.minecraftforge.client;

import static net.minecraftforge.client.IItemRenderer.ItemRenderType.ENTITY;
import static net.minecraftforge.client.IItemRenderer.ItemRenderType.INVENTORY;
import static net.minecraftforge.client.IItemRenderer.ItemRendererHelper.ENTITY_BOBBING;
import static net.minecraftforge.client.IItemRenderer.ItemRendererHelper.ENTITY_ROTATION;
import static net.minecraftforge.client.IItemRenderer.ItemRendererHelper.EQUIPPED_BLOCK;
import static net.minecraftforge.client.IItemRenderer.ItemRendererHelper.INVENTORY_BLOCK;

import java.util.Random;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

public final class ForgeHooksClient {
    public static void setRenderPass(int pass) {
        MinecraftForgeClient.renderPass = pass;
    }

    /** Draws a stack in a slot through its item's renderer (tinted by its colour); false without one. */
    public static boolean renderInventoryItem(RenderBlocks blocks, TextureManager engine, ItemStack item, boolean inColor,
                                              float zLevel, float x, float y) {
        IItemRenderer renderer = MinecraftForgeClient.getItemRenderer(item, INVENTORY);
        if (renderer == null) return false;
        engine.func_110577_a(item.func_94608_d() == 0 ? TextureMap.field_110575_b : TextureMap.field_110576_c);
        GL11.glPushMatrix();
        if (renderer.shouldUseRenderHelper(INVENTORY, item, INVENTORY_BLOCK)) {
            GL11.glTranslatef(x - 2, y + 3, -3.0F + zLevel);
            GL11.glScalef(10F, 10F, 10F);
            GL11.glTranslatef(1.0F, 0.5F, 1.0F);
            GL11.glScalef(1.0F, 1.0F, -1F);
            GL11.glRotatef(210F, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(-45F, 0.0F, 1.0F, 0.0F);
        } else {
            GL11.glTranslatef(x, y, -3.0F + zLevel);
        }
        if (inColor) {
            int color = item.func_77973_b().func_82790_a(item, 0);
            GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
        }
        renderer.renderItem(INVENTORY, item, blocks);
        GL11.glPopMatrix();
        return true;
    }

    /** Draws a held stack through its item's renderer, placed in the hand. */
    public static void renderEquippedItem(IItemRenderer.ItemRenderType type, IItemRenderer renderer, RenderBlocks blocks,
                                          EntityLivingBase entity, ItemStack item) {
        GL11.glPushMatrix();
        if (renderer.shouldUseRenderHelper(type, item, EQUIPPED_BLOCK)) {
            GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        } else {
            GL11.glTranslatef(0.0F, -0.3F, 0.0F);
            GL11.glScalef(1.5F, 1.5F, 1.5F);
            GL11.glRotatef(50.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(335.0F, 0.0F, 0.0F, 1.0F);
            GL11.glTranslatef(-0.9375F, -0.0625F, 0.0F);
        }
        renderer.renderItem(type, item, blocks, entity);
        GL11.glPopMatrix();
    }

    /** Draws a dropped stack through its item's renderer; false without one. */
    public static boolean renderEntityItem(EntityItem entity, ItemStack item, float bobing, float rotation, Random random,
                                           TextureManager engine, RenderBlocks blocks, int count) {
        IItemRenderer renderer = MinecraftForgeClient.getItemRenderer(item, ENTITY);
        if (renderer == null) return false;
        if (renderer.shouldUseRenderHelper(ENTITY, item, ENTITY_ROTATION)) GL11.glRotatef(rotation, 0.0F, 1.0F, 0.0F);
        if (!renderer.shouldUseRenderHelper(ENTITY, item, ENTITY_BOBBING)) GL11.glTranslatef(0.0F, -bobing, 0.0F);
        engine.func_110577_a(item.func_94608_d() == 0 ? TextureMap.field_110575_b : TextureMap.field_110576_c);
        // This stub ignores count and random and draws one copy at half scale. Forge's hook draws
        // count copies, offsets them with random, and picks the scale from the item's block render
        // type.
        GL11.glScalef(0.5F, 0.5F, 0.5F);
        renderer.renderItem(ENTITY, item, blocks, entity);
        return true;
    }
}
