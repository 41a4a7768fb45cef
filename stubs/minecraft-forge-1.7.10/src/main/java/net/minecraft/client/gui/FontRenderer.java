// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.FontRenderer: the glyph widths MFCL fills in, text widths and drawing (MFCL replaces the drawing bodies).
package net.minecraft.client.gui;

public class FontRenderer {
    private int[] field_78286_d;
    public int field_78288_b;
    private byte[] field_78287_e;

    /** Draws a text. */
    public int func_78276_b(String text, int x, int y, int color) {
        return func_85187_a(text, x, y, color, false);
    }

    /** Draws a text with its shadow. */
    public int func_78261_a(String text, int x, int y, int color) {
        return func_85187_a(text, x, y, color, true);
    }

    /** Draws a text, with its shadow if asked; answers where it ends. */
    public int func_85187_a(String text, int x, int y, int color, boolean shadow) {
        return func_78258_a(text, x, y, color, shadow);
    }

    private int func_78258_a(String text, int x, int y, int color, boolean shadow) {
        return x + func_78256_a(text);
    }

    /** The width of a text: each character's glyph width, formatting codes left out. */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == 167) index++;
            else if (character == 32) width += 4;
            else if (character < field_78286_d.length) width += field_78286_d[character];
            else if (field_78287_e[character] != 0) width += ((field_78287_e[character] & 15) - (field_78287_e[character] >>> 4 & 15) + 1) / 2 + 1;
        }
        return width;
    }
}
