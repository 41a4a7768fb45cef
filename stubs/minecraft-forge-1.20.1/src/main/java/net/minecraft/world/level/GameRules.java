// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.GameRules.
package net.minecraft.world.level;

public class GameRules {
}
