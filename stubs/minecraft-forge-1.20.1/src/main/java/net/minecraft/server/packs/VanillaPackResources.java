// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.VanillaPackResources: the vanilla pack; the stand-in ships
// plain versions of just the worldgen files MFCL reads as templates (resources/vanilla), written for it, not Mojang's.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.net.URL;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class VanillaPackResources implements PackResources {
    @Override public IoSupplier<InputStream> m_8017_(String... path) { return null; }

    @Override public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id) {
        URL file = VanillaPackResources.class.getResource("/vanilla/" + type.m_10305_() + "/" + id.m_135827_() + "/" + id.m_135815_());
        return file == null ? null : file::openStream;
    }

    @Override public void close() {}
}
