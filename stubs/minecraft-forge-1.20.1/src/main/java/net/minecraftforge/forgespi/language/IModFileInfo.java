// Stand-in for Forge 47's net.minecraftforge.forgespi.language.IModFileInfo: a mod file's mods and mods.toml.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IConfigurable getConfig();
}
