// Stand-in for Minecraft 1.7.10's net.minecraft.item.Item: the item registry and the overridable item hooks that are reached.
package net.minecraft.item;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.util.StatCollector;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    private String unlocalizedName = "";

    /** The item of a block: the item registered under the block's name. */
    public static Item func_150898_a(Block block) {
        return (Item) field_150901_e.func_82594_a(Block.field_149771_c.func_148750_c(block));
    }

    /** Sets the unlocalized name. */
    public Item func_77655_b(String name) {
        unlocalizedName = name;
        return this;
    }

    /** The unlocalized name. */
    public String func_77658_a() {
        return "item." + unlocalizedName;
    }

    /** The unlocalized name of a stack. */
    public String func_77667_c(ItemStack stack) {
        return func_77658_a();
    }

    /** The display name of a stack. */
    public String func_77653_i(ItemStack stack) {
        return StatCollector.func_74838_a(func_77667_c(stack) + ".name");
    }

    /** Adds the stacks this item shows in a tab. */
    public void func_150895_a(Item item, CreativeTabs tab, List list) {
        list.add(new ItemStack(item, 1, 0));
    }

    /** Registers the item's icons. */
    public void func_94581_a(IIconRegister register) {}

    public CreativeTabs[] getCreativeTabs() {
        return new CreativeTabs[] {null};
    }
}
