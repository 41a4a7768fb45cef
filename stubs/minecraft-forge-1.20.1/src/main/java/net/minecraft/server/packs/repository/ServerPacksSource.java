// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.ServerPacksSource: the vanilla data pack.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.VanillaPackResources;

public final class ServerPacksSource {
    private ServerPacksSource() {}

    /** createVanillaPackSource: no vanilla data ships with the stand-in. */
    public static VanillaPackResources m_246173_() { return new VanillaPackResources(); }
}
