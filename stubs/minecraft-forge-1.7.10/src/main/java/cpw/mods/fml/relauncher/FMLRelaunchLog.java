// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.FMLRelaunchLog: the side and game directory the runtime sets.
package cpw.mods.fml.relauncher;

import java.io.File;

public final class FMLRelaunchLog {
    static Side side;
    static File minecraftHome;

    private FMLRelaunchLog() {}
}
