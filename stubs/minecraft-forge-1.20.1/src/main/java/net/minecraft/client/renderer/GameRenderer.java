// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: owns the camera and the core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public final class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Camera camera = new Camera();

    public Camera m_109153_() { return camera; }

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }
}
