// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.WorldData: a saved world's data.
package net.minecraft.world.level.storage;

public interface WorldData {
}
