// Stand-in for FML 1.7.10's cpw.mods.fml.common.registry.GameRegistry: registration of blocks, items, tile entities and recipes under the active mod's id.
package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.Loader;
import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.FurnaceRecipes;
import net.minecraft.item.crafting.ShapedRecipes;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.oredict.ShapedOreRecipe;
import net.minecraftforge.oredict.ShapelessOreRecipe;

/**
 * Registers under the active mod's id as FML does, but it builds recipes through the ore recipe
 * parsers.
 */
public final class GameRegistry {
    private GameRegistry() {}

    /** A registry name. */
    public static final class UniqueIdentifier {
        public final String modId;
        public final String name;

        public UniqueIdentifier(String id) {
            int split = id.indexOf(':');
            modId = id.substring(0, split);
            name = id.substring(split + 1);
        }

        /**
         * This class overrides only toString. FML's identifier also defines equals and hashCode,
         * so two identifiers with the same name are equal there but not here.
         */
        @Override
        public String toString() {
            return modId + ":" + name;
        }
    }

    private static String name(String name) {
        return Loader.instance().activeModContainer().getModId() + ":" + name;
    }

    public static Item registerItem(Item item, String name) {
        GameData.registerItem(item, name(name));
        return item;
    }

    public static Block registerBlock(Block block, String name) {
        return registerBlock(block, ItemBlock.class, name);
    }

    public static Block registerBlock(Block block, Class<? extends ItemBlock> itemClass, String name) {
        try {
            GameData.registerBlock(block, name(name));
            // A null item class fails here, while FML registers the block without an item.
            GameData.registerItem(itemClass.getConstructor(Block.class).newInstance(block), name(name));
            return block;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the item of block " + name, e);
        }
    }

    public static void registerTileEntity(Class<? extends TileEntity> type, String id) {
        TileEntity.addMapping(type, id);
    }

    /** Rows of pattern strings, then (character, Item/Block/ItemStack) pairs. */
    public static void addRecipe(ItemStack output, Object... params) {
        ShapedOreRecipe parsed = new ShapedOreRecipe(output, params);
        Object[] input = parsed.getInput();
        ItemStack[] items = new ItemStack[input.length];
        for (int i = 0; i < input.length; i++) items[i] = (ItemStack) input[i];
        int width = items.length == 0 ? 0 : params[0].toString().length();
        CraftingManager.func_77594_a().func_77592_b().add(new ShapedRecipes(width, width == 0 ? 0 : items.length / width, items, output));
    }

    public static void addShapelessRecipe(ItemStack output, Object... params) {
        List<ItemStack> items = new ArrayList<ItemStack>();
        for (Object ingredient : new ShapelessOreRecipe(output, params).getInput()) items.add((ItemStack) ingredient);
        CraftingManager.func_77594_a().func_77592_b().add(new ShapelessRecipes(output, items));
    }

    public static void addSmelting(ItemStack input, ItemStack output, float experience) {
        FurnaceRecipes.func_77602_a().func_151394_a(input, output, experience);
    }
}
