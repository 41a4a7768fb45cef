// Stand-in for Forge 1.7.10's net.minecraftforge.common.ForgeModContainer: Forge itself as a mod.
package net.minecraftforge.common;

import java.io.File;

import cpw.mods.fml.common.ModContainer;

public final class ForgeModContainer implements ModContainer {
    @Override public String getModId() { return "Forge"; }
    @Override public Object getMod() { return this; }
    @Override public String getVersion() { return "10.13.4.1614"; }
    @Override public File getSource() { return null; }
}
