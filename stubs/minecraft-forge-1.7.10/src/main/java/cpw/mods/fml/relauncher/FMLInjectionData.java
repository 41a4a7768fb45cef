// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.FMLInjectionData: the version data handed to the Loader.
package cpw.mods.fml.relauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.LaunchClassLoader;

public final class FMLInjectionData {
    public static final List<String> containers = new ArrayList<String>();
    static File minecraftHome;

    private FMLInjectionData() {}

    static void build(File mcHome, LaunchClassLoader classLoader) {
        minecraftHome = mcHome;
    }

    /** Forge major, minor, revision, build, Minecraft version, MCP version, game directory, containers. */
    public static Object[] data() {
        return new Object[] {"10", "13", "4", "1614", "1.7.10", "9.05", minecraftHome, containers};
    }
}
