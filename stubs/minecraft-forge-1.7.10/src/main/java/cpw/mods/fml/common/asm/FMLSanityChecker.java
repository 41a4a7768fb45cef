// Stand-in for FML 1.7.10's cpw.mods.fml.common.asm.FMLSanityChecker: the location of the FML jar.
package cpw.mods.fml.common.asm;

import java.io.File;

public final class FMLSanityChecker {
    static File fmlLocation;

    private FMLSanityChecker() {}
}
