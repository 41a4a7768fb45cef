// Stand-in for Minecraft 1.7.10's net.minecraft.world.WorldProvider: a dimension's id and world.
package net.minecraft.world;

public abstract class WorldProvider {
    public int field_76574_g;
    public World field_76579_a;
}
