// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiIngame: the in-game overlay of a client.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiIngame {
    private final Minecraft mc;

    public GuiIngame(Minecraft mc) {
        this.mc = mc;
    }
}
