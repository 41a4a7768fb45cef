// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PathPackResources: a pack read from a directory.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(String name, Path root, boolean builtin) { this.root = root; }

    private static IoSupplier<InputStream> file(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override public IoSupplier<InputStream> m_8017_(String... path) { return file(root.resolve(String.join("/", path))); }

    @Override public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id) {
        return file(root.resolve(type.m_10305_()).resolve(id.m_135827_()).resolve(id.m_135815_()));
    }

    @Override public void close() {}
}
