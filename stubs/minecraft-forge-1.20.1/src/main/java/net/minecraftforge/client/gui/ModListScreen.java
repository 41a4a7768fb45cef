// Stand-in for Forge 47's net.minecraftforge.client.gui.ModListScreen: the mod list, its entries and the selection.
package net.minecraftforge.client.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModListScreen extends Screen {
    private final Screen parentScreen;
    private List<IModInfo> mods;
    private List<IModInfo> unsortedMods;
    private ModListWidget.ModEntry selected;

    public ModListScreen(Screen parentScreen) {
        super(Component.m_237115_("fml.menu.mods.title"));
        this.parentScreen = parentScreen;
        this.mods = ModList.get().getMods();
        this.unsortedMods = List.copyOf(mods);
    }

    /** init: the list widget of {@code mods} on the left third. */
    @Override protected void m_7856_() {
        ModListWidget list = new ModListWidget(this, Math.max(60, f_96543_ / 3), 32, f_96544_ - 32);
        list.refreshList();
        m_142416_(list);
    }

    public <T> void buildModList(Consumer<T> modListViewConsumer, Function<IModInfo, T> newEntry) {
        mods.forEach(mod -> modListViewConsumer.accept(newEntry.apply(mod)));
    }

    public void setSelected(ModListWidget.ModEntry entry) { this.selected = entry == this.selected ? null : entry; }

    @Override public void m_7379_() { f_96541_.m_91152_(parentScreen); }
}
