// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PackResources: files of a pack, null when absent.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack's top, e.g. {@code pack.mcmeta}. */
    IoSupplier<InputStream> m_8017_(String... path);

    /** getResource: {@code <data|assets>/<namespace>/<path>}. */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id);

    /** getNamespaces: the namespaces that have {@code type} files. */
    default Set<String> m_5698_(PackType type) { return Set.of(); }

    /** listResources: each {@code <type>/<namespace>/<path>/...} file, by its id below the type's folder. */
    default void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {}

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }

    @Override void close();
}
