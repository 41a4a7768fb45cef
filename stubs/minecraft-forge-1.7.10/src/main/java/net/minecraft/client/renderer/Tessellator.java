// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.Tessellator: the shared vertex buffer; its draw hands the vertices to GL11's client arrays as the real one does.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    /** Eight ints a vertex: x, y, z, u, v (float bits), colour, normal, brightness. */
    private int[] raw = new int[256];
    private int vertices;
    private double u;
    private double v;
    private int color;
    private int normal;
    private int brightness;
    private boolean hasTexture;
    private boolean hasColor;
    private boolean hasNormals;
    private boolean hasBrightness;
    public int field_78409_u;

    /** Starts drawing quads. */
    public void func_78382_b() {
        func_78371_b(7);
    }

    /** Starts drawing primitives of a GL mode. */
    public void func_78371_b(int mode) {
        field_78409_u = mode;
        vertices = 0;
        hasTexture = hasColor = hasNormals = hasBrightness = false;
    }

    /** Draws the vertices through GL11's vertex, texture, colour and normal arrays (the brightness on the lightmap unit); returns their byte size. */
    public int func_78381_a() {
        if (vertices > 0) {
            ByteBuffer bytes = ByteBuffer.allocateDirect(vertices * 32).order(ByteOrder.nativeOrder());
            bytes.asIntBuffer().put(raw, 0, vertices * 8);
            FloatBuffer floats = bytes.asFloatBuffer();
            ShortBuffer shorts = bytes.asShortBuffer();
            if (hasTexture) {
                floats.position(3);
                GL11.glTexCoordPointer(2, 32, floats);
                GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            }
            if (hasBrightness) {
                OpenGlHelper.func_77472_b(OpenGlHelper.field_77476_b);
                shorts.position(14);
                GL11.glTexCoordPointer(2, 32, shorts);
                GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                OpenGlHelper.func_77472_b(OpenGlHelper.field_77478_a);
            }
            if (hasColor) {
                bytes.position(20);
                GL11.glColorPointer(4, true, 32, bytes);
                GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
            }
            if (hasNormals) {
                bytes.position(24);
                GL11.glNormalPointer(32, bytes);
                GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
            }
            floats.position(0);
            GL11.glVertexPointer(3, 32, floats);
            GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            GL11.glDrawArrays(field_78409_u, 0, vertices);
            GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
            if (hasTexture) GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            if (hasBrightness) {
                OpenGlHelper.func_77472_b(OpenGlHelper.field_77476_b);
                GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                OpenGlHelper.func_77472_b(OpenGlHelper.field_77478_a);
            }
            if (hasColor) GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
            if (hasNormals) GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        }
        int size = vertices * 32;
        vertices = 0;
        return size;
    }

    /** Sets the texture coordinates of the next vertices. */
    public void func_78385_a(double u, double v) {
        hasTexture = true;
        this.u = u;
        this.v = v;
    }

    /** Sets the lightmap brightness of the next vertices. */
    public void func_78380_c(int brightness) {
        hasBrightness = true;
        this.brightness = brightness;
    }

    /** Sets an opaque colour from 0..1 components. */
    public void func_78386_a(float red, float green, float blue) {
        func_78370_a((int) (red * 255), (int) (green * 255), (int) (blue * 255), 255);
    }

    /** Sets a colour from 0..255 components, kept in the byte order GL reads. */
    public void func_78370_a(int red, int green, int blue, int alpha) {
        hasColor = true;
        red = Math.max(0, Math.min(255, red));
        green = Math.max(0, Math.min(255, green));
        blue = Math.max(0, Math.min(255, blue));
        alpha = Math.max(0, Math.min(255, alpha));
        color = LITTLE_ENDIAN ? alpha << 24 | blue << 16 | green << 8 | red : red << 24 | green << 16 | blue << 8 | alpha;
    }

    /** Sets the normal of the next vertices. */
    public void func_78375_b(float x, float y, float z) {
        hasNormals = true;
        normal = ((byte) (x * 127) & 255) | ((byte) (y * 127) & 255) << 8 | ((byte) (z * 127) & 255) << 16;
    }

    /** Adds a vertex with texture coordinates. */
    public void func_78374_a(double x, double y, double z, double u, double v) {
        func_78385_a(u, v);
        func_78377_a(x, y, z);
    }

    /** Adds a vertex with the current texture coordinates, colour, normal and brightness. */
    public void func_78377_a(double x, double y, double z) {
        if (raw.length < (vertices + 1) * 8) raw = Arrays.copyOf(raw, raw.length * 2);
        int at = vertices++ * 8;
        raw[at] = Float.floatToRawIntBits((float) x);
        raw[at + 1] = Float.floatToRawIntBits((float) y);
        raw[at + 2] = Float.floatToRawIntBits((float) z);
        raw[at + 3] = Float.floatToRawIntBits((float) u);
        raw[at + 4] = Float.floatToRawIntBits((float) v);
        raw[at + 5] = color;
        raw[at + 6] = normal;
        raw[at + 7] = brightness;
    }
}
