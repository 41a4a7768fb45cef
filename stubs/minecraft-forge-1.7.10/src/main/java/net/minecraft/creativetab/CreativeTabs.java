// Stand-in for Minecraft 1.7.10's net.minecraft.creativetab.CreativeTabs: every tab in creation order, its label, icon and contents.
package net.minecraft.creativetab;

import java.util.Arrays;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    public static CreativeTabs[] field_78032_a = new CreativeTabs[0];
    private final String label;
    private final int index;

    public CreativeTabs(String label) {
        this.label = label;
        this.index = field_78032_a.length;
        field_78032_a = Arrays.copyOf(field_78032_a, field_78032_a.length + 1);
        field_78032_a[field_78032_a.length - 1] = this;
    }

    /** The label. */
    public String func_78013_b() {
        return label;
    }

    /** The index. */
    public int func_78021_a() {
        return index;
    }

    /** The translation key of the label. */
    public String func_78024_c() {
        return "itemGroup." + label;
    }

    /** Whether the title is drawn. */
    public boolean func_78019_g() {
        return true;
    }

    /** Whether scrolling is shown. */
    public boolean func_78017_i() {
        return true;
    }

    public boolean hasSearchBar() {
        return false;
    }

    public int getSearchbarWidth() {
        return 89;
    }

    /** Adds the stacks of every item shown in this tab. */
    public void func_78018_a(List list) {
        for (Object value : Item.field_150901_e) {
            Item item = (Item) value;
            if (Arrays.asList(item.getCreativeTabs()).contains(this)) item.func_150895_a(item, this, list);
        }
    }

    /** The icon stack. */
    public abstract ItemStack func_151244_d();
}
