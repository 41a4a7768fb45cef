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
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> items = new ArrayList<>();

    CreativeModeTab(Component title, Supplier<ItemStack> icon, boolean showTitle, boolean canScroll, boolean searchBar,
                    DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.showTitle = showTitle;
        this.canScroll = canScroll;
        this.searchBar = searchBar;
        this.generator = generator;
    }

    /** Forge */
    public static Builder builder() { return new Builder(); }

    public Component m_40786_() { return title; }

    /**
     * The supplier runs on every call, whereas vanilla runs it once and keeps the stack.
     */
    public ItemStack m_40787_() { return icon.get(); }

    public boolean m_40789_() { return showTitle; }

    public boolean m_40791_() { return canScroll; }

    /** Forge */
    public boolean hasSearchBar() { return searchBar; }

    /** getDisplayItems: what the last build put in the tab. */
    public Collection<ItemStack> m_260957_() { return items; }

    public boolean m_257694_(ItemStack stack) {
        for (ItemStack shown : m_260957_()) if (ItemStack.m_150942_(shown, stack)) return true;
        return false;
    }

    /** buildContents: the tab's generator fills it anew; returns the output Forge's contents event adds to. */
    Output build(ItemDisplayParameters parameters) {
        items.clear();
        // Takes every stack whatever its visibility or count, whereas vanilla keeps parent-tab and
        // search-tab stacks apart and throws on a duplicate stack or a count other than one.
        Output output = (stack, visibility) -> items.add(stack);
        generator.m_257865_(parameters, output);
        return output;
    }

    public static final class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (parameters, output) -> {};
        private boolean showTitle = true;
        private boolean canScroll = true;
        private boolean searchBar;

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }

        /** hideTitle */
        public Builder m_257809_() { showTitle = false; return this; }

        /** noScrollBar */
        public Builder m_257826_() { canScroll = false; return this; }

        /** Forge */
        public Builder withSearchBar() { searchBar = true; return this; }

        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, showTitle, canScroll, searchBar, generator); }
    }

    /** What the game hands a tab's generator (enabled features, operator rights, registries). */
    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);

        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    /**
     * Only one of vanilla's three visibilities.
     */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS
    }
}
