// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.model.BakedQuad: packed vertices of one quad.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade,
                        boolean hasAmbientOcclusion) {
    public int m_111305_() { return tintIndex; }

    public TextureAtlasSprite m_173410_() { return sprite; }
}
