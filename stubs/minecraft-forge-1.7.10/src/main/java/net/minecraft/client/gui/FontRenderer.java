// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.FontRenderer: the glyph widths MFCL fills in.
package net.minecraft.client.gui;

public class FontRenderer {
    private int[] field_78286_d;
    public int field_78288_b;
    private byte[] field_78287_e;
}
