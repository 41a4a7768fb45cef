// Stand-in for Thaumcraft 4's thaumcraft.common.config.Config: the biome ids and generation weights (Thaumcraft's defaults).
package thaumcraft.common.config;

public final class Config {
    public static int biomeTaintID = 192;
    public static int biomeMagicalForestID = 193;
    public static int biomeEerieID = 194;
    public static int biomeEldritchID = 195;
    public static int biomeTaintWeight = 2;
    public static int biomeMagicalForestWeight = 5;

    private Config() {}
}
