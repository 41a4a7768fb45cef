// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.texture.TextureMap: the locations of the block and item atlases.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureMap {
    public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation field_110576_c = new ResourceLocation("textures/atlas/items.png");
}
