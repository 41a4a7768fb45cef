// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer: vertex sink; defaults drop the data.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    default VertexConsumer m_5483_(double x, double y, double z) { return this; }

    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1F));
        return m_5483_(position.x(), position.y(), position.z());
    }

    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }

    default VertexConsumer m_7421_(float u, float v) { return this; }

    default VertexConsumer m_7120_(int u, int v) { return this; }

    default VertexConsumer m_7122_(int u, int v) { return this; }

    default VertexConsumer m_5601_(float x, float y, float z) { return this; }

    default void m_5752_() {}
}
