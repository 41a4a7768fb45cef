// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.Pack: a named pack and how to open it.
package net.minecraft.server.packs.repository;

import java.io.InputStream;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public final class Pack {
    private final String id;
    private final ResourcesSupplier resources;

    private Pack(String id, ResourcesSupplier resources) {
        this.id = id;
        this.resources = resources;
    }

    /** readMetaAndCreate: null when the pack has no {@code pack.mcmeta}. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        try (PackResources opened = resources.m_246536_(id)) {
            IoSupplier<InputStream> meta = opened.m_8017_("pack.mcmeta");
            // Only checks that pack.mcmeta exists; the game also parses it and keeps the title,
            // position and other arguments ignored here.
            return meta == null ? null : new Pack(id, resources);
        }
    }

    /** getId */
    public String m_10446_() { return id; }

    /** open */
    public PackResources m_10445_() { return resources.m_246536_(id); }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources m_246536_(String id);
    }

    public enum Position { TOP }
}
