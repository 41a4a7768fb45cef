// Stand-in for Minecraft 1.20.1's net.minecraft.world.flag.FeatureFlagSet: the enabled features (one set in the stand-in).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
