// Stand-in for CodeChickenCore's mod container: at init it resolves one obfuscation mapping, as CCC's transformers do.
package codechicken.core;

import codechicken.lib.asm.ObfMapping;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;

@Mod(modid = "CodeChickenCore", name = "CodeChicken Core", version = "1.0.7.47", acceptedMinecraftVersions = "[1.7.10]")
public final class CodeChickenCoreModContainer {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        new ObfMapping("net/minecraft/block/Block", "func_149727_a", "(Lnet/minecraft/world/World;IIILnet/minecraft/entity/player/EntityPlayer;IFFF)Z");
    }
}
