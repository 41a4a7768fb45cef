// Stand-in for Minecraft 1.7.10's net.minecraft.client.settings.GameSettings: only its type and default constructor are reached at boot.
package net.minecraft.client.settings;

public final class GameSettings {
}
