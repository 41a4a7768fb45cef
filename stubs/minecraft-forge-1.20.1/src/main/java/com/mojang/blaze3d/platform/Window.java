// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window: the window's size and GUI scale; no native window.
package com.mojang.blaze3d.platform;

public final class Window {
    public long handle;
    public int width = 854;
    public int height = 480;
    public int guiScale = 2;

    public long m_85439_() { return handle; }

    public int m_85443_() { return width; }

    public int m_85444_() { return height; }

    public int m_85445_() { return width / guiScale; }

    public int m_85446_() { return height / guiScale; }
}
