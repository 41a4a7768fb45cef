// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackRepository: the selected pack ids.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;

public final class PackRepository {
    private final Collection<String> selected = new ArrayList<>();

    /** getSelectedIds: the live collection. */
    public Collection<String> m_10523_() { return selected; }
}
