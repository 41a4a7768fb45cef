// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PathPackResources: a pack read from a directory.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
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

    @Override public void listResources(PackType type, String folder,
                                        BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        try (Stream<Path> namespaces = Files.list(root.resolve(type.m_10305_()))) {
            for (Path namespace : namespaces.toList()) {
                Path base = namespace.resolve(folder);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(Files::isRegularFile).sorted().toList())
                        output.accept(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                base.relativize(file).toString().replace('\\', '/')), file(file));
                }
            }
        } catch (IOException absent) {
            // A pack without files of this type lists nothing.
        }
    }

    @Override public void close() {}
}
