// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PathPackResources: a pack read from a directory.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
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

    @Override public Set<String> m_5698_(PackType type) {
        try (Stream<Path> namespaces = Files.list(root.resolve(type.m_10305_()))) {
            return namespaces.filter(Files::isDirectory).map(namespace -> namespace.getFileName().toString())
                    .collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException absent) {
            return Set.of();
        }
    }

    @Override public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        Path folder = root.resolve(type.m_10305_()).resolve(namespace);
        if (!Files.isDirectory(folder.resolve(path))) return;
        try (Stream<Path> files = Files.walk(folder.resolve(path))) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList())
                output.accept(new ResourceLocation(namespace, folder.relativize(file).toString().replace('\\', '/')), file(file));
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
    }

    @Override public void close() {}
}
