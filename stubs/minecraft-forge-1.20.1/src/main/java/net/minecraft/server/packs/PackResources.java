// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PackResources: files of a pack, null when absent.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack's top, e.g. {@code pack.mcmeta}. */
    IoSupplier<InputStream> m_8017_(String... path);

    /** getResource: {@code <data|assets>/<namespace>/<path>}. */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id);

    /** Host entry point: each {@code <type>/<namespace>/<folder>/...} file by id (namespace:path below folder). */
    default void listResources(PackType type, String folder, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {}

    @Override void close();
}
