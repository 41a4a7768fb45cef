// Stand-in for Thaumcraft 4's thaumcraft.common.lib.world.ThaumcraftWorldGenerator: its four biomes.
package thaumcraft.common.lib.world;

import net.minecraft.world.biome.BiomeGenBase;
import thaumcraft.common.config.Config;

public final class ThaumcraftWorldGenerator {
    public static BiomeGenBase biomeTaint;
    public static BiomeGenBase biomeMagicalForest;
    public static BiomeGenBase biomeEerie;
    public static BiomeGenBase biomeEldritchLands;

    private ThaumcraftWorldGenerator() {}

    /** The biomes under their configured ids. */
    public static void initBiomes() {
        // Plain biomes carrying only a name; Thaumcraft builds each from its own biome subclass.
        biomeTaint = new BiomeGenBase(Config.biomeTaintID).func_76735_a("Tainted Land");
        biomeMagicalForest = new BiomeGenBase(Config.biomeMagicalForestID).func_76735_a("Magical Forest");
        biomeEerie = new BiomeGenBase(Config.biomeEerieID).func_76735_a("Eerie");
        biomeEldritchLands = new BiomeGenBase(Config.biomeEldritchID).func_76735_a("Eldritch");
    }
}
