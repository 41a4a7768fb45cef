// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RenderItem: draws item stacks on screens (MFCL replaces the bodies).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;

/**
 * Draws nothing, unlike Minecraft.
 */
public class RenderItem {
    /** Draws the stack with its effect. */
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {}

    /** Draws the stack. */
    public void func_77015_a(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {}

    /** Draws the stack's count (or the label) and damage over it. */
    public void func_94148_a(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y, String label) {}
}
