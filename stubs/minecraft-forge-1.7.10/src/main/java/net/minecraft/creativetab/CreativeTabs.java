// Stand-in for Minecraft 1.7.10's net.minecraft.creativetab.CreativeTabs: every tab in creation order, its label and icon.
package net.minecraft.creativetab;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    public static CreativeTabs[] field_78032_a = new CreativeTabs[0];
    private final String label;

    public CreativeTabs(String label) {
        this.label = label;
        field_78032_a = Arrays.copyOf(field_78032_a, field_78032_a.length + 1);
        field_78032_a[field_78032_a.length - 1] = this;
    }

    /** The label. */
    public String func_78013_b() {
        return label;
    }

    /** The icon stack. */
    public abstract ItemStack func_151244_d();
}
