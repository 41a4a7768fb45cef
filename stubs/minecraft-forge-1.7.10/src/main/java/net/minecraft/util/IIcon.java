// Stand-in for Minecraft 1.7.10's net.minecraft.util.IIcon: only its type is reached at boot.
package net.minecraft.util;

public interface IIcon {
}
