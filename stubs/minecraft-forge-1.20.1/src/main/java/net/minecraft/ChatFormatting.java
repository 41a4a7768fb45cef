// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting: the formats MFCL names.
package net.minecraft;

public enum ChatFormatting { DARK_GRAY, YELLOW }
