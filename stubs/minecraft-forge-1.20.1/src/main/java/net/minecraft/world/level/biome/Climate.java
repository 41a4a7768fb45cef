// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** The climate noise sampler (no noise in the stand-in). */
    public static final class Sampler {
    }
}
