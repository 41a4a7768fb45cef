// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.WorldDimensions: the dimensions a new world is made with.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.dimension.LevelStem;

public record WorldDimensions(LevelStem overworld) {
}
