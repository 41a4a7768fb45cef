// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: hands out vertex sinks per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Immediate source: nothing is drawn; the vertices each render type receives are counted, batches end at once. */
    class BufferSource implements MultiBufferSource {
        /** Host side: the vertices each render type received, in the order the types were first asked for. */
        public final Map<RenderType, Integer> vertices = new LinkedHashMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) {
            vertices.putIfAbsent(type, 0);
            return new VertexConsumer() {
                @Override public void m_5752_() { vertices.merge(type, 1, Integer::sum); }
            };
        }

        public void m_109911_() {}

        public void m_109912_(RenderType type) {}
    }
}
