// Stand-in for Forge 47's net.minecraftforge.forgespi.locating.ForgeFeature: only its Bound type is named.
package net.minecraftforge.forgespi.locating;

public final class ForgeFeature {
    private ForgeFeature() {}

    public interface Bound {}
}
