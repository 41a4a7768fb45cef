// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = new ResourceLocation("missingno");

    private MissingTextureAtlasSprite() {}

    public static ResourceLocation m_118071_() { return LOCATION; }
}
