/*
 * Maps biome registry keys to legacy BiomeGenBase objects loaded from the given class loader, and
 * maps those objects back to keys. The constructor seeds the map with vanilla biomes by numeric
 * legacy id, with several keys pointing at one shared biome object. register adds mod biomes and
 * records a Definition read from each by reflection. resolve and key are the two lookup
 * directions, and definitions exposes only what register added.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Identity-preserving registry of legacy biome objects. */
public final class LegacyBiomes {
    /**
     * Snapshot of one registered biome; weight is clamped to zero or above before it is stored
     * here.
     */
    public record Definition(String key, int legacyId, String name,
            float temperature, float downfall, boolean precipitation,
            int grass, int foliage, int water, int sky, int weight) {}
    private final Class<?> type;
    private final Map<String, Object> byKey = new LinkedHashMap<>();
    /**
     * Identity map so the reverse lookup matches the exact biome instance, not an equal one.
     */
    private final Map<Object, String> keys = new IdentityHashMap<>();
    private final List<Definition> definitions = new ArrayList<>();

    public LegacyBiomes(ClassLoader loader) throws Exception {
        type = loader.loadClass("net.minecraft.world.biome.BiomeGenBase");
        // Keys listed first in each call become the reverse key; for example, id 1 maps back to
        // minecraft:plains, not meadow.
        vanilla(0, "ocean", "warm_ocean", "lukewarm_ocean", "cold_ocean");
        vanilla(1, "plains", "sunflower_plains", "meadow");
        vanilla(2, "desert");
        vanilla(3, "windswept_hills", "stony_peaks");
        vanilla(4, "forest", "flower_forest");
        vanilla(5, "taiga");
        vanilla(6, "swamp", "mangrove_swamp");
        vanilla(7, "river");
        vanilla(8, "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas");
        vanilla(9, "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens", "the_void");
        vanilla(10, "frozen_ocean", "deep_frozen_ocean");
        vanilla(11, "frozen_river");
        vanilla(12, "snowy_plains", "ice_spikes", "snowy_slopes", "frozen_peaks", "jagged_peaks", "grove");
        vanilla(14, "mushroom_fields");
        vanilla(16, "beach");
        vanilla(21, "jungle", "bamboo_jungle");
        vanilla(23, "sparse_jungle");
        vanilla(24, "deep_ocean", "deep_lukewarm_ocean", "deep_cold_ocean");
        vanilla(25, "stony_shore");
        vanilla(26, "snowy_beach");
        vanilla(27, "birch_forest", "old_growth_birch_forest", "cherry_grove");
        vanilla(29, "dark_forest");
        vanilla(30, "snowy_taiga");
        vanilla(32, "old_growth_pine_taiga", "old_growth_spruce_taiga");
        vanilla(34, "windswept_forest", "windswept_gravelly_hills");
        vanilla(35, "savanna", "windswept_savanna");
        vanilla(36, "savanna_plateau");
        vanilla(37, "badlands", "eroded_badlands");
        vanilla(38, "wooded_badlands");
        // If the id lookup returns the same object as the earlier id 3 and 4 calls, these keys
        // only add forward aliases, and the reverse key stays windswept_hills and forest.
        vanilla(3, "dripstone_caves", "deep_dark");
        vanilla(4, "lush_caves");
    }

    /**
     * Looks up the vanilla biome by id through a static legacy method, and prefixes every key with
     * the minecraft namespace.
     */
    private void vanilla(int id, String... newKeys) throws Exception {
        Object biome = type.getMethod("func_150568_d", int.class).invoke(null, id);
        for (String key : newKeys) {
            byKey.put("minecraft:" + key, biome);
            keys.putIfAbsent(biome, "minecraft:" + key);
        }
    }

    /** Registers a legacy BiomeGenBase under a key. */
    public void register(String key, Object biome, int weight) throws Exception {
        // Rejects null and any object that is not a BiomeGenBase of this loader.
        if (biome == null || !type.isInstance(biome))
            throw new IllegalArgumentException("Missing original biome " + key);
        // putIfAbsent makes a duplicate key, including a vanilla alias, fail without replacing the
        // existing mapping.
        if (byKey.putIfAbsent(key, biome) != null)
            throw new IllegalArgumentException("Duplicate biome " + key);
        // Unlike vanilla seeding, this overwrites the reverse key, so a registered name wins for
        // that instance.
        keys.put(biome, key);
        // The colour-style int methods are sampled at position 0, 64, 0, and the float method at
        // 0.0.
        definitions.add(new Definition(key, type.getField("field_76756_M").getInt(biome),
                (String) type.getField("field_76791_y").get(biome),
                type.getField("field_76750_F").getFloat(biome),
                type.getField("field_76751_G").getFloat(biome),
                (Boolean) type.getMethod("func_76738_d").invoke(biome),
                (Integer) type.getMethod("func_150558_b", int.class, int.class, int.class).invoke(biome, 0, 64, 0),
                (Integer) type.getMethod("func_150571_c", int.class, int.class, int.class).invoke(biome, 0, 64, 0),
                (Integer) type.getMethod("getWaterColorMultiplier").invoke(biome),
                (Integer) type.getMethod("func_76731_a", float.class).invoke(biome, 0.0f), Math.max(0, weight)));
    }

    /**
     * Fails loudly rather than returning null for unknown keys.
     */
    public Object resolve(String key) {
        Object biome = byKey.get(key);
        if (biome == null) throw new UnsupportedOperationException("No legacy biome mapping: " + key);
        return biome;
    }

    public String key(Object biome) {
        String key = keys.get(biome);
        if (key == null) throw new UnsupportedOperationException("Unregistered legacy biome: " + biome);
        return key;
    }

    /**
     * Returns an unmodifiable copy holding only register calls, never the vanilla seeds.
     */
    public List<Definition> definitions() { return List.copyOf(definitions); }
}
