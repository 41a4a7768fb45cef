// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.RenderHelper: the item lighting switches (MFCL replaces their bodies).
package net.minecraft.client.renderer;

/**
 * Switches nothing, unlike Minecraft.
 */
public class RenderHelper {
    /** Lighting for items drawn on a screen. */
    public static void func_74520_c() {}

    /** No item lighting. */
    public static void func_74518_a() {}
}
