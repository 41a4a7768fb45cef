// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: state calls record nothing; knows the render thread.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static volatile Thread renderThread;

    private RenderSystem() {}

    /** Host entry: marks the calling thread as the render thread (until then every thread counts as one). */
    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    /**
     * Minecraft's own check gives false here until initRenderThread has run.
     */
    public static boolean isOnRenderThread() {
        Thread thread = renderThread;
        return thread == null || thread == Thread.currentThread();
    }

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void blendFunc(int source, int destination) {}

    public static void defaultBlendFunc() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void clear(int mask, boolean checkError) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}
}
