// Stand-in for Minecraft 1.7.10's net.minecraft.client.multiplayer.WorldClient: only its type is reached (MFCL subclasses it).
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public abstract class WorldClient extends World {
}
