// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemStack: keeps item, size, damage and tag.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IIcon;

public final class ItemStack {
    public int field_77994_a;
    public NBTTagCompound field_77990_d;
    private final Item item;
    private int itemDamage;

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.field_77994_a = size;
        this.itemDamage = damage;
    }

    public ItemStack(Block block, int size, int damage) {
        this(Item.func_150898_a(block), size, damage);
    }

    /** The item. */
    public Item func_77973_b() {
        return item;
    }

    /** The icon of its damage. */
    public IIcon func_77954_c() {
        return item.func_77617_a(itemDamage);
    }

    /** Its item's atlas. */
    public int func_94608_d() {
        return item.func_94901_k();
    }

    /** The damage (metadata). */
    public int func_77960_j() {
        return itemDamage;
    }

    /** A copy with a copied tag. */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, itemDamage);
        if (field_77990_d != null) copy.field_77990_d = field_77990_d.copy();
        return copy;
    }

    /** Splits off up to {@code amount} items into a new stack. */
    public ItemStack func_77979_a(int amount) {
        ItemStack split = func_77946_l();
        split.field_77994_a = amount;
        field_77994_a -= amount;
        return split;
    }

    /** The most items one stack holds. */
    public int func_77976_d() {
        return item.getItemStackLimit(this);
    }

    /** Same item and damage. */
    public boolean func_77969_a(ItemStack other) {
        return other != null && item == other.item && itemDamage == other.itemDamage;
    }

    /** Both null, or the same tag. */
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.field_77990_d == null ? b.field_77990_d == null : a.field_77990_d.equals(b.field_77990_d);
    }

    /** Both null, or the same item, damage, size and tag. */
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.func_77969_a(b) && a.field_77994_a == b.field_77994_a && func_77970_a(a, b);
    }

    /** The tooltip: the name (with the id and damage when advanced), then the item's own lines. */
    public List func_82840_a(EntityPlayer player, boolean advanced) {
        List<String> lines = new ArrayList<String>();
        lines.add(func_82833_r() + (advanced ? String.format(" (#%04d/%d)", Item.func_150891_b(item), itemDamage) : ""));
        item.func_77624_a(this, player, lines, advanced);
        return lines;
    }

    /** Writes id, count, damage and tag. */
    public NBTTagCompound func_77955_b(NBTTagCompound tag) {
        tag.func_74768_a("id", Item.func_150891_b(item));
        tag.func_74768_a("Count", field_77994_a);
        tag.func_74768_a("Damage", itemDamage);
        if (field_77990_d != null) tag.func_74782_a("tag", field_77990_d);
        return tag;
    }

    /** A stack read back from {@link #func_77955_b}, or null for an unknown item. */
    public static ItemStack func_77949_a(NBTTagCompound tag) {
        Item item = Item.func_150899_d(tag.func_74762_e("id"));
        if (item == null) return null;
        ItemStack stack = new ItemStack(item, tag.func_74762_e("Count"), tag.func_74762_e("Damage"));
        if (tag.func_74764_b("tag")) stack.field_77990_d = tag.func_74775_l("tag");
        return stack;
    }

    /** The display name. */
    public String func_82833_r() {
        return item.func_77653_i(this);
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + item.func_77658_a() + "@" + itemDamage;
    }
}
