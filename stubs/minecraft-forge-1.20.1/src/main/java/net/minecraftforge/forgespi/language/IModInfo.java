// Stand-in for Forge 47's net.minecraftforge.forgespi.language.IModInfo: one mod's id and name.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    interface ModVersion {}
}
