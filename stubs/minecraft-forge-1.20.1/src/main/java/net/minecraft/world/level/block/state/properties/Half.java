// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Half.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
