// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome: its colors.
package net.minecraft.world.level.biome;

public class Biome {
    private final int grass;
    private final int foliage;
    private final int water;

    /** Host entry point: a biome with its colors. */
    public Biome(int grass, int foliage, int water) {
        this.grass = grass;
        this.foliage = foliage;
        this.water = water;
    }

    public int m_47464_(double x, double z) { return grass; }

    public int m_47542_() { return foliage; }

    public int m_47560_() { return water; }
}
