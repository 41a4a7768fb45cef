// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.Tesselator: the shared immediate-mode buffer.
package com.mojang.blaze3d.vertex;

public final class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() { return INSTANCE; }

    public BufferBuilder m_85915_() { return builder; }
}
