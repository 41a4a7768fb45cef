// Stand-in for NEI's codechicken.nei.NEIClientConfig: the world NEI is loaded for and its integer settings.
package codechicken.nei;

import java.util.HashMap;
import java.util.Map;

public final class NEIClientConfig {
    private static final Map<String, Integer> settings = new HashMap<String, Integer>();
    private static String world;

    private NEIClientConfig() {}

    /** Loads the per-world config of a world. */
    public static void loadWorld(String worldPath) {
        world = worldPath;
    }

    public static void setIntSetting(String name, int value) {
        settings.put(name, value);
    }
}
