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
    public float field_76750_F = 0.5F;
    public float field_76751_G = 0.5F;
    public int field_76759_H = 0xFFFFFF;
    private boolean enableRain = true;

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

    /** Whether it rains here. */
    public boolean func_76738_d() {
        return enableRain;
    }

    /** The grass color at a position (no colormap in the stand-in: one green). */
    public int func_150558_b(int x, int y, int z) {
        return 0x79C05A;
    }

    /** The foliage color at a position (no colormap in the stand-in: one green). */
    public int func_150571_c(int x, int y, int z) {
        return 0x59AE30;
    }

    /** Forge: the water tint. */
    public int getWaterColorMultiplier() {
        return field_76759_H;
    }

    /** The sky color for a temperature. */
    public int func_76731_a(float temperature) {
        float scaled = Math.max(-1F, Math.min(1F, temperature / 3F));
        return java.awt.Color.HSBtoRGB(0.62222224F - scaled * 0.05F, 0.5F + scaled * 0.1F, 1.0F);
    }

    /** The biome of an id, or null. */
    public static BiomeGenBase func_150568_d(int id) {
        return id >= 0 && id < BIOMES.length ? BIOMES[id] : null;
    }
}
