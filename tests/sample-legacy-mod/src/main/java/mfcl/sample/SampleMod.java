/*
 * Creates and registers the mod's blocks, items and tile entities in preInit. Then, in init, it
 * has the side's proxy register renderers and adds two recipes and a smelting rule. The static
 * fields stay null until preInit runs, and the tab icon, the recipes, the ore's drop and the
 * client proxy all read them, so preInit must come first. One network channel carries a single
 * client-bound message. The constructor stores the instance in a static field.
 */
package mfcl.sample;

import java.util.List;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

/** A small Forge 1.7.10 mod: a block with metadata, an item, blocks with tile entities (one with a GUI), blocks and an item drawn by their own renderers, an item tinted by its metadata, three recipes, a tab. */
@Mod(modid = SampleMod.ID, name = "MFCL Sample", version = "1.0.0", acceptedMinecraftVersions = "[1.7.10]")
public final class SampleMod {
    public static final String ID = "mfclsample";
    /**
     * The icon builds a new stack from gear on each call, so gear must already be set when the tab
     * is drawn.
     */
    public static final CreativeTabs TAB = new CreativeTabs(ID) {
        @Override
        public ItemStack func_151244_d() {
            return new ItemStack(gear, 1, 0);
        }
    };
    static Item gear;
    static Block ore;
    static Block counter;
    static Block box;
    static Item tally;
    static Item note;
    static Block frame;
    static Block lamp;
    static Item wand;
    static Item paint;
    /**
     * FML fills this with SampleClient on the client and with the plain SampleProxy on a server,
     * so registerRenderers only does work on the client.
     */
    @SidedProxy(clientSide = "mfcl.sample.SampleClient", serverSide = "mfcl.sample.SampleProxy")
    static SampleProxy proxy;
    /**
     * The channel is created in static initialisation, before preInit registers its message.
     */
    static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel(ID);
    static SampleMod instance;

    public SampleMod() {
        instance = this;
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Each object gets its unlocalized name with the mod ID as prefix before it is registered,
        // for example "mfclsample.gear".
        gear = new SampleItem().func_77655_b(ID + ".gear");
        ore = new OreBlock().func_149663_c(ID + ".ore");
        counter = new CounterBlock().func_149663_c(ID + ".counter");
        GameRegistry.registerItem(gear, "gear");
        // Passing OreBlock.Variants makes the block's item the one that lists and names the four
        // variants.
        GameRegistry.registerBlock(ore, OreBlock.Variants.class, "ore");
        GameRegistry.registerBlock(counter, "counter");
        // Tile entity IDs take the form "mfclsample:counter".
        GameRegistry.registerTileEntity(CounterBlock.Tile.class, ID + ":counter");
        box = new BoxBlock().func_149663_c(ID + ".box");
        GameRegistry.registerBlock(box, "box");
        GameRegistry.registerTileEntity(BoxBlock.Tile.class, ID + ":box");
        tally = new TallyItem().func_77655_b(ID + ".tally");
        GameRegistry.registerItem(tally, "tally");
        note = new NoteItem().func_77655_b(ID + ".note");
        GameRegistry.registerItem(note, "note");
        NetworkRegistry.INSTANCE.registerGuiHandler(this, new BoxBlock.Handler());
        // Discriminator 0, handled on the client side. Another message type on this channel needs
        // a different number.
        CHANNEL.registerMessage(new BoxBlock.SlotChangedHandler(), BoxBlock.SlotChanged.class, 0, Side.CLIENT);
        frame = new FrameBlock().func_149663_c(ID + ".frame");
        GameRegistry.registerBlock(frame, "frame");
        lamp = new LampBlock().func_149663_c(ID + ".lamp");
        GameRegistry.registerBlock(lamp, "lamp");
        GameRegistry.registerTileEntity(LampBlock.Tile.class, ID + ":lamp");
        wand = new WandItem().func_77655_b(ID + ".wand");
        GameRegistry.registerItem(wand, "wand");
        paint = new PaintItem().func_77655_b(ID + ".paint");
        GameRegistry.registerItem(paint, "paint");
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // This runs in init, after preInit has set wand, because the client proxy binds the wand's
        // renderer through that field.
        proxy.registerRenderers();
        // Eight gears around one raw ore (metadata 0) make a counter; 'g' and 'o' map the letters
        // in the pattern.
        GameRegistry.addRecipe(new ItemStack(counter, 1, 0), "ggg", "gog", "ggg", 'g', gear, 'o', new ItemStack(ore, 1, 0));
        // Two raw ores make two gears; smelting one raw ore makes one gear and gives 0.5
        // experience.
        GameRegistry.addShapelessRecipe(new ItemStack(gear, 2, 0), new ItemStack(ore, 1, 0), new ItemStack(ore, 1, 0));
        GameRegistry.addSmelting(new ItemStack(ore, 1, 0), new ItemStack(gear, 1, 0), 0.5F);
    }

    /** An item shown in the mod's tab: right-clicked, it winds up over 20 ticks and reports when released. */
    static final class SampleItem extends Item {
        @Override
        public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
            System.out.println("Sample: " + player.func_70005_c_() + " winds the gear");
            // The duration comes from func_77626_a (20 ticks), so the use time is defined in one
            // place.
            player.func_71008_a(stack, func_77626_a(stack));
            return stack;
        }

        @Override
        public int func_77626_a(ItemStack stack) {
            return 20;
        }

        @Override
        public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
            lines.add(StatCollector.func_74838_a("tooltip.mfclsample.gear"));
        }

        @Override
        public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {
            // Prints only when count is a multiple of 5, for example at 15, 10 and 5.
            if (count % 5 == 0) System.out.println("Sample: gear winding, " + count + " ticks left");
        }

        @Override
        public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {
            System.out.println("Sample: gear released with " + timeLeft + " ticks left");
        }

        @Override
        public CreativeTabs[] getCreativeTabs() {
            return new CreativeTabs[] {TAB};
        }
    }
}
