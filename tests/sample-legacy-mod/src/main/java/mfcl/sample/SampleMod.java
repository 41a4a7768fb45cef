package mfcl.sample;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** A small Forge 1.7.10 mod: a block with metadata, an item, a block with a tile entity, three recipes, a tab. */
@Mod(modid = SampleMod.ID, name = "MFCL Sample", version = "1.0.0", acceptedMinecraftVersions = "[1.7.10]")
public final class SampleMod {
    public static final String ID = "mfclsample";
    public static final CreativeTabs TAB = new CreativeTabs(ID) {
        @Override
        public ItemStack func_151244_d() {
            return new ItemStack(gear, 1, 0);
        }
    };
    static Item gear;
    static Block ore;
    static Block counter;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        gear = new SampleItem().func_77655_b(ID + ".gear");
        ore = new OreBlock().func_149663_c(ID + ".ore");
        counter = new CounterBlock().func_149663_c(ID + ".counter");
        GameRegistry.registerItem(gear, "gear");
        GameRegistry.registerBlock(ore, OreBlock.Variants.class, "ore");
        GameRegistry.registerBlock(counter, "counter");
        GameRegistry.registerTileEntity(CounterBlock.Tile.class, ID + ":counter");
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        GameRegistry.addRecipe(new ItemStack(counter, 1, 0), "ggg", "gog", "ggg", 'g', gear, 'o', new ItemStack(ore, 1, 1));
        GameRegistry.addShapelessRecipe(new ItemStack(gear, 2, 0), new ItemStack(ore, 1, 0), new ItemStack(ore, 1, 0));
        GameRegistry.addSmelting(new ItemStack(ore, 1, 2), new ItemStack(gear, 1, 0), 0.5F);
    }

    /** A plain item shown in the mod's tab. */
    static final class SampleItem extends Item {
        @Override
        public CreativeTabs[] getCreativeTabs() {
            return new CreativeTabs[] {TAB};
        }
    }
}
