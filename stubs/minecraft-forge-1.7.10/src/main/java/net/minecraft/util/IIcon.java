// Stand-in for Minecraft 1.7.10's net.minecraft.util.IIcon: an icon's name.
package net.minecraft.util;

public interface IIcon {
    String func_94215_i();
}
