// Stand-in for FML 1.7.10's cpw.mods.fml.common.ModContainer.
package cpw.mods.fml.common;

import java.io.File;

public interface ModContainer {
    String getModId();

    /** The mod object. */
    Object getMod();
    String getVersion();
    File getSource();
}
