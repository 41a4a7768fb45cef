// Stand-in for Minecraft 1.7.10's net.minecraft.item.Item: the item registry and the overridable item hooks that are reached.
package net.minecraft.item;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    private String unlocalizedName = "";
    protected int field_77777_bU = 64;
    private int field_77699_b;

    /** The item of a block: the item registered under the block's name. */
    public static Item func_150898_a(Block block) {
        return (Item) field_150901_e.func_82594_a(Block.field_149771_c.func_148750_c(block));
    }

    /** The id of an item. */
    public static int func_150891_b(Item item) {
        return item == null ? 0 : field_150901_e.func_148757_b(item);
    }

    /** The item of an id, or null. */
    public static Item func_150899_d(int id) {
        return (Item) field_150901_e.func_148754_a(id);
    }

    /** Sets how many items a stack holds. */
    public Item func_77625_d(int size) {
        field_77777_bU = size;
        return this;
    }

    /** Sets how much damage the item takes before it breaks. */
    public Item func_77656_e(int damage) {
        field_77699_b = damage;
        return this;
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

    /** Whether it is held like a tool. */
    public boolean func_77662_d() {
        return false;
    }

    /** Whether it is turned round when held. */
    public boolean func_77629_n_() {
        return false;
    }

    /** Its atlas: 0 blocks, 1 items. */
    public int func_94901_k() {
        return 1;
    }

    /** Registers the item's icons. */
    public void func_94581_a(IIconRegister register) {}

    /** The icon of a damage value; the stand-in keeps none. */
    public IIcon func_77617_a(int damage) {
        return null;
    }

    public IIcon getIcon(ItemStack stack, int pass) {
        return func_77617_a(stack.func_77960_j());
    }

    public int getRenderPasses(int metadata) {
        return 1;
    }

    /** The tint of a render pass. */
    public int func_82790_a(ItemStack stack, int pass) {
        return 0xFFFFFF;
    }

    public int getItemStackLimit(ItemStack stack) {
        return field_77777_bU;
    }

    public int getMaxDamage(ItemStack stack) {
        return field_77699_b;
    }

    /** Forge: used on a block before anything else; true stops the use there. */
    public boolean onItemUseFirst(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        return false;
    }

    /** Used on a block's side: whether something happened. */
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        return false;
    }

    /** The block metadata a damage value places. */
    public int func_77647_b(int damage) {
        return 0;
    }

    /** Adds the item's own tooltip lines. */
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {}

    /** Right click: the stack that replaces the held one. */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        return stack;
    }

    /** How long the item can be used. */
    public int func_77626_a(ItemStack stack) {
        return 0;
    }

    /** The player stopped using the item. */
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {}

    public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {}

    public boolean hasContainerItem(ItemStack stack) {
        return false;
    }

    public ItemStack getContainerItem(ItemStack stack) {
        return null;
    }

    public CreativeTabs[] getCreativeTabs() {
        return new CreativeTabs[] {null};
    }
}
