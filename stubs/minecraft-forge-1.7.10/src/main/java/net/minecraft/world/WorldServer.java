// Stand-in for Minecraft 1.7.10's net.minecraft.world.WorldServer: only its type is reached (MFCL subclasses it).
package net.minecraft.world;

public abstract class WorldServer extends World {
}
