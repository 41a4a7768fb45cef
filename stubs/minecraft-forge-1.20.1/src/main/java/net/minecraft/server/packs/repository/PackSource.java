// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackSource: where a pack comes from.
package net.minecraft.server.packs.repository;

public final class PackSource {
    /** BUILT_IN */
    public static final PackSource f_10528_ = new PackSource();

    private PackSource() {}
}
