// Stand-in for Forge 47's net.minecraftforge.client.model.pipeline.QuadBakingVertexConsumer: every 4 vertices become a BakedQuad.
package net.minecraftforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Consumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Vertex layout as the block format: x, y, z (float bits), ABGR color, u, v (float bits), packed light, packed normal. */
public final class QuadBakingVertexConsumer implements VertexConsumer {
    private final Consumer<BakedQuad> quadConsumer;
    private int[] data = new int[32];
    private int vertex;
    private int tintIndex;
    private Direction direction = Direction.DOWN;
    private TextureAtlasSprite sprite;
    private boolean shade;
    private boolean hasAmbientOcclusion;

    public QuadBakingVertexConsumer(Consumer<BakedQuad> quadConsumer) { this.quadConsumer = quadConsumer; }

    private VertexConsumer put(int offset, int value) {
        data[vertex * 8 + offset] = value;
        return this;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        put(0, Float.floatToRawIntBits((float) x));
        put(1, Float.floatToRawIntBits((float) y));
        return put(2, Float.floatToRawIntBits((float) z));
    }

    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return put(3, (alpha & 255) << 24 | (blue & 255) << 16 | (green & 255) << 8 | red & 255);
    }

    @Override public VertexConsumer m_7421_(float u, float v) {
        put(4, Float.floatToRawIntBits(u));
        return put(5, Float.floatToRawIntBits(v));
    }

    @Override public VertexConsumer m_7120_(int u, int v) { return put(6, (v & 0xFFFF) << 16 | u & 0xFFFF); }

    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        return put(7, ((int) (z * 127) & 255) << 16 | ((int) (y * 127) & 255) << 8 | (int) (x * 127) & 255);
    }

    @Override public void m_5752_() {
        if (++vertex < 4) return;
        quadConsumer.accept(new BakedQuad(data, tintIndex, direction, sprite, shade, hasAmbientOcclusion));
        data = new int[32];
        vertex = 0;
    }

    public void setTintIndex(int tintIndex) { this.tintIndex = tintIndex; }

    public void setDirection(Direction direction) { this.direction = direction; }

    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void setShade(boolean shade) { this.shade = shade; }

    public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) { this.hasAmbientOcclusion = hasAmbientOcclusion; }
}
