// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.OpenGlHelper: the texture units of GL 1.3 multitexturing.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL13;

public class OpenGlHelper {
    /** The default texture unit (GL_TEXTURE0). */
    public static int field_77478_a = GL13.GL_TEXTURE0;
    /** The lightmap texture unit (GL_TEXTURE1). */
    public static int field_77476_b = GL13.GL_TEXTURE1;

    /** Selects the texture unit of the client arrays. */
    public static void func_77472_b(int unit) {
        GL13.glClientActiveTexture(unit);
    }
}
