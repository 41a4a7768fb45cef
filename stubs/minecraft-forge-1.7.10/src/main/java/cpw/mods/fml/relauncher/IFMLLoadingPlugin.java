// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.IFMLLoadingPlugin: a coremod's entry point.
package cpw.mods.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();
    String getModContainerClass();
    String getSetupClass();
    void injectData(Map<String, Object> data);
    String getAccessTransformerClass();
}
