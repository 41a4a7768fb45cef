// Stand-in for Minecraft 1.7.10's net.minecraft.world.biome.BiomeGenBase: the biomes by id.
package net.minecraft.world.biome;

public class BiomeGenBase {
    private static final BiomeGenBase[] BIOMES = new BiomeGenBase[256];
    private static final String[] NAMES = {"Ocean", "Plains", "Desert", "Extreme Hills", "Forest", "Taiga", "Swampland",
        "River", "Hell", "The End", "FrozenOcean", "FrozenRiver", "Ice Plains", "Ice Mountains", "MushroomIsland",
        "MushroomIslandShore", "Beach", "DesertHills", "ForestHills", "TaigaHills", "Extreme Hills Edge", "Jungle",
        "JungleHills", "JungleEdge", "Deep Ocean", "Stone Beach", "Cold Beach", "Birch Forest", "Birch Forest Hills",
        "Roofed Forest", "Cold Taiga", "Cold Taiga Hills", "Mega Taiga", "Mega Taiga Hills", "Extreme Hills+",
        "Savanna", "Savanna Plateau", "Mesa", "Mesa Plateau F", "Mesa Plateau"};
    public final int field_76756_M;
    public String field_76791_y;

    static {
        for (int id = 0; id < NAMES.length; id++) BIOMES[id] = new BiomeGenBase(id).func_76735_a(NAMES[id]);
    }

    public BiomeGenBase(int id) {
        this.field_76756_M = id;
        BIOMES[id] = this;
    }

    /** Sets the name. */
    public BiomeGenBase func_76735_a(String name) {
        field_76791_y = name;
        return this;
    }

    /** The biome of an id, or null. */
    public static BiomeGenBase func_150568_d(int id) {
        return id >= 0 && id < BIOMES.length ? BIOMES[id] : null;
    }
}
