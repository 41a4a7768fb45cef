// Stand-in for Forge 47's net.minecraftforge.forgespi.language.IConfigurable: a mods.toml table by key path.
package net.minecraftforge.forgespi.language;

import java.util.List;
import java.util.Optional;

public interface IConfigurable {
    <T> Optional<T> getConfigElement(String... key);

    List<? extends IConfigurable> getConfigList(String... key);
}
