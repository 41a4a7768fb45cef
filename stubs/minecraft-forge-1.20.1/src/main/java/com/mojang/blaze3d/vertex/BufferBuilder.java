// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder: counts the vertices of a batch, draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private int vertices;

    /**
     * Ignores the format, which the game's builder uses to lay out each vertex's bytes.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        vertices = 0;
    }

    @Override public void m_5752_() { vertices++; }

    public RenderedBuffer m_231175_() {
        if (mode == null) throw new IllegalStateException("Not building");
        RenderedBuffer buffer = new RenderedBuffer(mode, vertices);
        mode = null;
        return buffer;
    }

    public record RenderedBuffer(VertexFormat.Mode mode, int vertexCount) {}
}
