// Stand-in for Forge 1.7.10's net.minecraftforge.common.util.ForgeDirection: the six sides, in side-number order.
package net.minecraftforge.common.util;

public enum ForgeDirection {
    DOWN, UP, NORTH, SOUTH, WEST, EAST, UNKNOWN
}
