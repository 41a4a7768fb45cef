// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen: lists the selected tab's items.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet features, boolean operatorTab) {
        super(new ItemPickerMenu(), player.m_150109_(), Component.m_237119_());
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        if (selectedTab != null) selectTab(selectedTab);
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        f_97732_.f_98639_.clear();
        f_97732_.f_98639_.addAll(tab.m_260957_());
        f_97732_.m_98642_(0F);
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    public static final class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> f_98639_ = NonNullList.m_122779_();
        private float scroll;

        ItemPickerMenu() {
            // Has no slots in this stub, so slot clicks find nothing; the game's picker has a 5 by
            // 9 grid plus the hotbar.
            super(null, 0);
        }

        /** scrollTo: 0 (top) to 1 (bottom). */
        public void m_98642_(float position) { scroll = position; }

        @Override public boolean m_6875_(Player player) { return true; }

        @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    }
}
