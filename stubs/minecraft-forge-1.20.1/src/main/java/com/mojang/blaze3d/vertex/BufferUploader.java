// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferUploader: drawing is not performed.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
