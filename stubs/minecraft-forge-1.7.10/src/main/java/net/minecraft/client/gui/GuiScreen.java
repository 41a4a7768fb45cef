// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiScreen: a screen's client, size and input hooks (draws nothing).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiScreen {
    protected Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;

    /** Sets the client and the size, then lays the screen out. */
    public void func_146280_a(Minecraft client, int width, int height) {
        field_146297_k = client;
        field_146294_l = width;
        field_146295_m = height;
        func_73866_w_();
    }

    /** Lays the screen out. */
    public void func_73866_w_() {}

    /** Draws the screen. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}

    /** One screen tick. */
    public void func_73876_c() {}

    protected void func_73864_a(int mouseX, int mouseY, int button) {}

    protected void func_146286_b(int mouseX, int mouseY, int button) {}

    protected void func_73869_a(char character, int key) {}

    /** The screen closed. */
    public void func_146281_b() {}
}
