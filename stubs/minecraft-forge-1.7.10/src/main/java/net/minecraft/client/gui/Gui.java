// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.Gui: the base of screens and buttons.
package net.minecraft.client.gui;

public class Gui {
}
