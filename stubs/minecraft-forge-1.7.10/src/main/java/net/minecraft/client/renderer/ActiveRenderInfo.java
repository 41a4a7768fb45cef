// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.ActiveRenderInfo: the view's rotation terms that billboard renderers read.
package net.minecraft.client.renderer;

public class ActiveRenderInfo {
    public static float field_74588_d;
    public static float field_74586_f;
    public static float field_74587_g;
    public static float field_74596_h;
    public static float field_74589_e;
}
