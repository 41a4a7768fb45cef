// Stand-in for FML 1.7.10's cpw.mods.fml.common.FMLContainer: FML itself as a mod.
package cpw.mods.fml.common;

import java.io.File;

public final class FMLContainer implements ModContainer {
    @Override public String getModId() { return "FML"; }
    @Override public Object getMod() { return this; }
    @Override public String getVersion() { return "7.10.99.99"; }
    /**
     * Null here; FML gives the FML jar's location.
     */
    @Override public File getSource() { return null; }
}
