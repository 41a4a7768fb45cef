// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.Tessellator: the shared vertex buffer (keeps no vertices).
package net.minecraft.client.renderer;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    /** Starts drawing quads. */
    public void func_78382_b() {}

    /** Draws the buffer; returns its byte size. */
    public int func_78381_a() {
        return 0;
    }
}
