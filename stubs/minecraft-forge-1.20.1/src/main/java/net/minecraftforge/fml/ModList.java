// Stand-in for Forge 47's net.minecraftforge.fml.ModList: the loaded mod files and their mods, set by the host.
package net.minecraftforge.fml;

import java.util.List;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<IModFileInfo> files;
    private final List<IModInfo> mods;

    private ModList(List<IModFileInfo> files) {
        this.files = List.copyOf(files);
        this.mods = files.stream().flatMap(file -> file.getMods().stream()).toList();
    }

    /** Host entry point: makes {@code files} the loaded mod files. */
    public static ModList of(List<IModFileInfo> files) { return instance = new ModList(files); }

    public static ModList get() { return instance; }

    public List<IModFileInfo> getModFiles() { return files; }

    public List<IModInfo> getMods() { return mods; }

    public int size() { return mods.size(); }

    public boolean isLoaded(String modId) { return mods.stream().anyMatch(mod -> mod.getModId().equals(modId)); }
}
