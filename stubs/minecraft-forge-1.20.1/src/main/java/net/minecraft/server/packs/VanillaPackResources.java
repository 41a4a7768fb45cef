// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.VanillaPackResources: the vanilla pack, empty here.
package net.minecraft.server.packs;

import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class VanillaPackResources implements PackResources {
    @Override public IoSupplier<InputStream> m_8017_(String... path) { return null; }

    @Override public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id) { return null; }

    @Override public void close() {}
}
