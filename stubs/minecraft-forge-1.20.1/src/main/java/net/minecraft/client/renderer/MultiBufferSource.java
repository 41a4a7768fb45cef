// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: hands out vertex sinks per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Immediate source: vertices are dropped, batches end at once. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer SINK = new VertexConsumer() {};

        @Override public VertexConsumer m_6299_(RenderType type) { return SINK; }

        public void m_109911_() {}

        public void m_109912_(RenderType type) {}
    }
}
