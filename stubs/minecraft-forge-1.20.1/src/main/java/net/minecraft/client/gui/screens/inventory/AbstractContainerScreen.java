// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a centred menu screen; slot clicks go to the game mode.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97735_;
    protected int f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        f_97732_ = menu;
    }

    @Override protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    public T m_6262_() { return f_97732_; }

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    public int getXSize() { return f_97726_; }

    public int getYSize() { return f_97727_; }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderTooltip */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {}

    /** onClose: the client's player closes the menu, then the screen closes. */
    @Override public void m_7379_() {
        f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    /** mouseClicked: widgets first, then a PICKUP click on the slot under the cursor. */
    @Override public boolean m_6375_(double x, double y, int button) {
        if (super.m_6375_(x, y, button)) return true;
        for (int index = 0; index < f_97732_.f_38839_.size(); index++) {
            Slot slot = f_97732_.f_38839_.get(index);
            int left = f_97735_ + slot.f_40220_, top = f_97736_ + slot.f_40221_;
            if (x < left || y < top || x >= left + 16 || y >= top + 16) continue;
            if (f_96541_.f_91072_ != null) {
                // Always sends a PICKUP click with the raw button; the game uses QUICK_MOVE when
                // shift is held and also handles drags, double clicks and clicks outside.
                f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, index, button, ClickType.PICKUP, f_96541_.f_91074_);
            }
            return true;
        }
        return false;
    }
}
