/*
 * Used when the legacy mod set contains the Thaumcraft id. Before boot, it asks the legacy loader
 * by reflection to register a bytecode adapter class by name. After boot, it reads the mod's biome
 * objects and configured weights and registers four biomes with the host biome service. The status
 * map it returns reports readiness, the number of biome definitions and both weights.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Points Thaumcraft's biome changes at the host level and registers Thaumcraft 4's four biomes. */
public final class ThaumcraftAdapter implements LegacyModAdapter {
    private static final String GENERATOR = "thaumcraft.common.lib.world.ThaumcraftWorldGenerator";

    @Override public String id() { return "thaumcraft"; }
    @Override public boolean supports(Set<String> mods) { return mods.contains("Thaumcraft"); }

    @Override public void beforeBoot(ClassLoader loader) throws Exception {
        // Called by reflection on the loader's runtime class; a loader without this method makes
        // beforeBoot throw NoSuchMethodException.
        loader.getClass().getMethod("registerBytecodeAdapter", String.class)
                .invoke(loader, "github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft.ThaumcraftBiomeAdapter");
    }

    @Override public Map<String, Object> initialize(LegacyServices services) throws Exception {
        Class<?> generator = services.loader().loadClass(GENERATOR);
        Class<?> config = services.loader().loadClass("thaumcraft.common.config.Config");
        int forest = config.getField("biomeMagicalForestWeight").getInt(null);
        int taint = config.getField("biomeTaintWeight").getInt(null);
        services.biomes().register("thaumcraft:magical_forest", generator.getField("biomeMagicalForest").get(null), forest);
        services.biomes().register("thaumcraft:tainted_land", generator.getField("biomeTaint").get(null), taint);
        // The last two biomes are registered with weight 0; only the forest and taint weights come
        // from the mod's config.
        services.biomes().register("thaumcraft:eerie", generator.getField("biomeEerie").get(null), 0);
        services.biomes().register("thaumcraft:eldritch", generator.getField("biomeEldritchLands").get(null), 0);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("status", "READY");
        status.put("biomes", services.biomes().definitions().size());
        status.put("magicalForestWeight", forest);
        status.put("taintWeight", taint);
        return status;
    }
}
