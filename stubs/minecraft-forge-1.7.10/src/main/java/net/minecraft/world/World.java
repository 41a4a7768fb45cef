// Stand-in for Minecraft 1.7.10's net.minecraft.world.World: only its type is reached at boot.
package net.minecraft.world;

public abstract class World {
}
