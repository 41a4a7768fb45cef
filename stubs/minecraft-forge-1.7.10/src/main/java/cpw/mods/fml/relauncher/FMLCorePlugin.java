// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.FMLCorePlugin: FML's own root plugin, with nothing to add.
package cpw.mods.fml.relauncher;

import java.util.Map;

public final class FMLCorePlugin implements IFMLLoadingPlugin {
    @Override public String[] getASMTransformerClass() { return new String[0]; }
    @Override public String getModContainerClass() { return null; }
    @Override public String getSetupClass() { return null; }
    @Override public void injectData(Map<String, Object> data) {}
    @Override public String getAccessTransformerClass() { return null; }
}
