// Stand-in for Minecraft 1.7.10's net.minecraft.stats.StatBase: one statistic.
package net.minecraft.stats;

public class StatBase {
}
