/*
 * Reads the coremodLocation entry from the injected data and fails the setup call when it is
 * absent, so injectData has to run before call.
 */
package mfcl.sample.core;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLCallHook;

/** The setup hook: requires the coremod location FML hands over. */
public final class SampleCoreSetup implements IFMLCallHook {
    private Object location;

    @Override
    public void injectData(Map<String, Object> data) {
        location = data.get("coremodLocation");
    }

    @Override
    public Void call() {
        // A missing key and a key mapped to null both end up here.
        if (location == null) throw new IllegalStateException("No coremodLocation handed to the setup hook");
        return null;
    }
}
