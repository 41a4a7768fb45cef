// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: a named key binding and whether it is held.
package net.minecraft.client;

public class KeyMapping {
    public final String name;
    private boolean down;

    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean m_90857_() { return down; }

    public void m_7249_(boolean down) { this.down = down; }
}
