// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab: title, icon, flags and the stacks it shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final boolean showTitle;
    private final boolean canScroll;
    private final boolean searchBar;
    private final List<ItemStack> items = new ArrayList<>();

    /** Host entry point (the game builds tabs with a builder). */
    public CreativeModeTab(Component title, Supplier<ItemStack> icon, boolean showTitle, boolean canScroll, boolean searchBar) {
        this.title = title;
        this.icon = icon;
        this.showTitle = showTitle;
        this.canScroll = canScroll;
        this.searchBar = searchBar;
    }

    public Component m_40786_() { return title; }

    public ItemStack m_40787_() { return icon.get(); }

    public boolean m_40789_() { return showTitle; }

    public boolean m_40791_() { return canScroll; }

    /** Forge */
    public boolean hasSearchBar() { return searchBar; }

    /** getDisplayItems: a live list the tab's contents are added to. */
    public Collection<ItemStack> m_260957_() { return items; }

    public boolean m_257694_(ItemStack stack) {
        for (ItemStack shown : m_260957_()) if (ItemStack.m_150942_(shown, stack)) return true;
        return false;
    }
}
