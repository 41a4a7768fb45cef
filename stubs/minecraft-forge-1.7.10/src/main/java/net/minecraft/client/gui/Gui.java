// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.Gui: the base of screens and buttons and their 2D drawing (MFCL replaces the drawing bodies).
package net.minecraft.client.gui;

public class Gui {
    /** Fills a rectangle with a colour. */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {}

    /** Fills a rectangle with a colour from top to bottom. */
    protected void func_73733_a(int left, int top, int right, int bottom, int topColor, int bottomColor) {}

    /** Draws a part of the bound texture. */
    public void func_73729_b(int x, int y, int u, int v, int width, int height) {}

    /** Draws a text with its shadow, centred on x. */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color);
    }

    /** Draws a text with its shadow. */
    public void func_73731_b(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x, y, color);
    }
}
