// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Overlay: a loading overlay over the screen.
package net.minecraft.client.gui.screens;

public abstract class Overlay {}
