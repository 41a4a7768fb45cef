// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.dimension.LevelStem: a dimension's generator.
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(ChunkGenerator f_63976_) {
}
