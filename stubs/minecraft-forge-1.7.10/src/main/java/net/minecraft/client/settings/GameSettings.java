// Stand-in for Minecraft 1.7.10's net.minecraft.client.settings.GameSettings: its type, default constructor and advanced tooltips switch.
package net.minecraft.client.settings;

public final class GameSettings {
    public boolean field_82882_x;
}
