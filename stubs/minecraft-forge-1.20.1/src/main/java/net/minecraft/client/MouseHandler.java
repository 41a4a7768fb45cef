// Stand-in for Minecraft 1.20.1's net.minecraft.client.MouseHandler: the cursor position in window pixels, set by the host.
package net.minecraft.client;

public final class MouseHandler {
    public double x;
    public double y;

    public double m_91589_() { return x; }

    public double m_91594_() { return y; }
}
