// Stand-in for Forge 47's net.minecraftforge.client.gui.ModListScreen: the mod list, its entries and the selection.
package net.minecraftforge.client.gui;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.client.gui.components.EditBox;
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
    private ModListWidget modList;
    private EditBox search;
    private String lastFilterText = "";

    public ModListScreen(Screen parentScreen) {
        super(Component.m_237115_("fml.menu.mods.title"));
        this.parentScreen = parentScreen;
        this.mods = ModList.get().getMods();
        this.unsortedMods = List.copyOf(mods);
    }

    /** init: the list widget of {@code mods} on the left third. */
    @Override protected void m_7856_() {
        int listWidth = Math.max(60, f_96543_ / 3);
        modList = new ModListWidget(this, listWidth, 32, f_96544_ - 32);
        modList.refreshList();
        m_142416_(modList);
        // Only the list and search box are added, while Forge's screen also adds buttons such as
        // Done.
        search = m_142416_(new EditBox(f_96547_, 7, f_96544_ - 31, listWidth - 2, 14, Component.m_237115_("fml.menu.mods.search")));
    }

    /** tick: a changed search text filters the mods by display name. */
    @Override public void m_86600_() {
        if (search == null || search.m_94155_().equals(lastFilterText)) return;
        lastFilterText = search.m_94155_();
        // Matches keep ModList order here, with no sorting, unlike Forge's screen, which sorts
        // them.
        mods = unsortedMods.stream().filter(mod -> mod.getDisplayName().toLowerCase(Locale.ROOT).contains(lastFilterText.toLowerCase(Locale.ROOT))).toList();
        modList.refreshList();
    }

    public <T> void buildModList(Consumer<T> modListViewConsumer, Function<IModInfo, T> newEntry) {
        mods.forEach(mod -> modListViewConsumer.accept(newEntry.apply(mod)));
    }

    public void setSelected(ModListWidget.ModEntry entry) { this.selected = entry == this.selected ? null : entry; }

    @Override public void m_7379_() { f_96541_.m_91152_(parentScreen); }
}
