// Stand-in for Thaumcraft 4's mod class: creates its biomes and its biome-shifting block, nothing else.
package thaumcraft.common;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import thaumcraft.common.blocks.BlockBiomeShift;
import thaumcraft.common.lib.world.ThaumcraftWorldGenerator;

@Mod(modid = "Thaumcraft", name = "Thaumcraft", version = "4.2.3.5", acceptedMinecraftVersions = "[1.7.10]")
public final class Thaumcraft {
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        ThaumcraftWorldGenerator.initBiomes();
        GameRegistry.registerBlock(new BlockBiomeShift().func_149663_c("blockBiomeShift"), "blockBiomeShift");
    }
}
