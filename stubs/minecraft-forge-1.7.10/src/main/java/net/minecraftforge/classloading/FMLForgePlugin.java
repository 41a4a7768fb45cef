// Stand-in for Forge 1.7.10's net.minecraftforge.classloading.FMLForgePlugin: Forge's root plugin, with nothing to add.
package net.minecraftforge.classloading;

import java.io.File;
import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

public final class FMLForgePlugin implements IFMLLoadingPlugin {
    public static boolean RUNTIME_DEOBF;
    public static File forgeLocation;

    @Override public String[] getASMTransformerClass() { return new String[0]; }
    @Override public String getModContainerClass() { return null; }
    @Override public String getSetupClass() { return null; }
    /**
     * Ignores data, unlike Forge, which sets both fields from it.
     */
    @Override public void injectData(Map<String, Object> data) {}
    @Override public String getAccessTransformerClass() { return null; }
}
