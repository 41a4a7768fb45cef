// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths: the game directory, set by the host.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    /** Host entry point: the game directory is {@code root}. */
    public static void loadAbsolutePaths(Path root) { GAMEDIR.path = root.toAbsolutePath(); }

    public Path get() { return path; }
}
