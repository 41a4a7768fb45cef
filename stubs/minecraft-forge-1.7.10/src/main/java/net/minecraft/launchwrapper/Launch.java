// Stand-in for launchwrapper's net.minecraft.launchwrapper.Launch: the static state a launch shares.
package net.minecraft.launchwrapper;

import java.io.File;
import java.util.Map;

public final class Launch {
    public static LaunchClassLoader classLoader;
    public static File minecraftHome;
    public static Map<String, Object> blackboard;

    private Launch() {}
}
