// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiButton: a labelled button of a screen, pressed where the mouse is.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.util.ResourceLocation;

public class GuiButton extends Gui {
    protected static final ResourceLocation field_146122_a = new ResourceLocation("textures/gui/widgets.png");
    public int field_146120_f;
    public int field_146121_g;
    public int field_146128_h;
    public int field_146129_i;
    public String field_146126_j;
    public int field_146127_k;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;

    public GuiButton(int id, int x, int y, String text) {
        this(id, x, y, 200, 20, text);
    }

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        field_146127_k = id;
        field_146128_h = x;
        field_146129_i = y;
        field_146120_f = width;
        field_146121_g = height;
        field_146126_j = text;
    }

    /** Draws the button: its two texture halves for its state (hovered or disabled), then its centred label. */
    public void func_146112_a(Minecraft client, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        client.func_110434_K().func_110577_a(field_146122_a);
        boolean hovered = mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        int state = !field_146124_l ? 0 : hovered ? 2 : 1;
        func_73729_b(field_146128_h, field_146129_i, 0, 46 + state * 20, field_146120_f / 2, field_146121_g);
        func_73729_b(field_146128_h + field_146120_f / 2, field_146129_i, 200 - field_146120_f / 2, 46 + state * 20, field_146120_f / 2, field_146121_g);
        func_73732_a(client.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (field_146121_g - 8) / 2,
                !field_146124_l ? 10526880 : hovered ? 16777120 : 14737632);
    }

    /** Whether the mouse presses this button: enabled, visible and under the mouse. */
    public boolean func_146116_c(Minecraft client, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }

    /** Plays the press sound (MFCL replaces the body). */
    public void func_146113_a(SoundHandler sounds) {}
}
