// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldDataConfiguration.
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    /** DEFAULT */
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();
}
