// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemStack: keeps item, size, damage and tag.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;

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

    /** The display name. */
    public String func_82833_r() {
        return item.func_77653_i(this);
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + item.func_77658_a() + "@" + itemDamage;
    }
}
