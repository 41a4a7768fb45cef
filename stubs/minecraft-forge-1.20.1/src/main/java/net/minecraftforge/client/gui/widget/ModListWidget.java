// Stand-in for Forge 47's net.minecraftforge.client.gui.widget.ModListWidget: the entries of the mod list and its selection; draws nothing.
package net.minecraftforge.client.gui.widget;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ModListWidget implements GuiEventListener, Renderable, NarratableEntry {
    private static final int LEFT = 6;
    private final ModListScreen parent;
    private final int listWidth;
    private final List<ModEntry> entries = new ArrayList<>();
    private ModEntry selected;
    private double scrollAmount;

    public ModListWidget(ModListScreen parent, int listWidth, int top, int bottom) {
        this.parent = parent;
        this.listWidth = listWidth;
    }

    public void refreshList() {
        entries.clear();
        parent.buildModList(entries::add, ModEntry::new);
    }

    public int getRight() { return LEFT + listWidth; }

    public List<ModEntry> m_6702_() { return entries; }

    public void m_6987_(ModEntry entry) { selected = entry; }

    /**
     * Only the lower bound 0 is applied, while Minecraft's list also caps the amount at its
     * maximum scroll.
     */
    public void m_93410_(double amount) { scrollAmount = Math.max(0, amount); }

    /**
     * Draws nothing, unlike Forge's widget, which renders its entries.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public static final class ModEntry {
        private final IModInfo modInfo;

        ModEntry(IModInfo modInfo) { this.modInfo = modInfo; }

        public IModInfo getInfo() { return modInfo; }
    }
}
