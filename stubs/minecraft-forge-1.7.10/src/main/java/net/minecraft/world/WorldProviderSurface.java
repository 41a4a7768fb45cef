// Stand-in for Minecraft 1.7.10's net.minecraft.world.WorldProviderSurface: the overworld's provider.
package net.minecraft.world;

public class WorldProviderSurface extends WorldProvider {
}
