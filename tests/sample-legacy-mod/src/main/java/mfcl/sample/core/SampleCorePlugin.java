/*
 * Points FML at SampleCoreTransformer and SampleCoreSetup and declares no mod container and no
 * access transformer. It also keeps the map FML injects in a static field.
 */
package mfcl.sample.core;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/** The coremod's plugin: one transformer and a setup hook. */
public final class SampleCorePlugin implements IFMLLoadingPlugin {
    static Map<String, Object> data;

    @Override
    public String[] getASMTransformerClass() {
        return new String[] {SampleCoreTransformer.class.getName()};
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return SampleCoreSetup.class.getName();
    }

    @Override
    public void injectData(Map<String, Object> values) {
        // The field holds the map by reference; it is not a copy.
        data = values;
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
