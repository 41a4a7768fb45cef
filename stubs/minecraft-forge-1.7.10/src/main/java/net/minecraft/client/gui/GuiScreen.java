// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiScreen: a screen's size.
package net.minecraft.client.gui;

public class GuiScreen {
    public int field_146294_l;
    public int field_146295_m;
}
