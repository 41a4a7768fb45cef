// Stand-in for Minecraft 1.7.10's net.minecraft.world.biome.BiomeGenBase: the biomes by id.
package net.minecraft.world.biome;

public class BiomeGenBase {
    private static final BiomeGenBase[] BIOMES = new BiomeGenBase[256];
    public final int field_76756_M;

    static {
        for (int id = 0; id < 40; id++) BIOMES[id] = new BiomeGenBase(id);
    }

    public BiomeGenBase(int id) {
        this.field_76756_M = id;
        BIOMES[id] = this;
    }

    /** The biome of an id, or null. */
    public static BiomeGenBase func_150568_d(int id) {
        return id >= 0 && id < BIOMES.length ? BIOMES[id] : null;
    }
}
