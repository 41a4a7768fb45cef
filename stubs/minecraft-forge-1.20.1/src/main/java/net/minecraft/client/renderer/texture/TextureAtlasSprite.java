// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named region of an atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents m_245424_() { return contents; }

    /** getU for a 0..16 sprite-local coordinate. */
    public float m_118367_(double u) { return u0 + (u1 - u0) * (float) u / 16F; }

    public float m_118393_(double v) { return v0 + (v1 - v0) * (float) v / 16F; }
}
