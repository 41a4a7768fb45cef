// Stand-in for Forge 47's net.minecraftforge.client.gui.widget.ScrollPanel: a vertically scrolled area; its subclass draws the content.
package net.minecraftforge.client.gui.widget;

import com.mojang.blaze3d.vertex.Tesselator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ScrollPanel extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    private static final int BORDER = 4;
    protected final Minecraft client;
    protected final int width;
    protected final int height;
    protected final int top;
    protected final int bottom;
    protected final int right;
    protected final int left;
    protected float scrollDistance;

    public ScrollPanel(Minecraft client, int width, int height, int top, int left) {
        this.client = client;
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.bottom = height + top;
        this.right = width + left;
    }

    protected abstract int getContentHeight();

    protected abstract void drawPanel(GuiGraphics graphics, int entryRight, int relativeY, Tesselator tess, int mouseX, int mouseY);

    @Override public List<? extends GuiEventListener> m_6702_() { return List.of(); }

    @Override public boolean m_5953_(double x, double y) { return x >= left && x < right && y >= top && y < bottom; }

    /**
     * Any click inside the bounds is claimed with no other effect, while Forge's panel also
     * handles scrollbar dragging.
     */
    @Override public boolean m_6375_(double x, double y, int button) { return m_5953_(x, y); }

    @Override public boolean m_6050_(double x, double y, double delta) {
        if (delta == 0) return false;
        int max = Math.max(0, getContentHeight() - (height - BORDER));
        scrollDistance = (float) Math.max(0, Math.min(max, scrollDistance - delta * 20));
        return true;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the content is drawn here, with no background, clipping or scrollbar, which Forge's
        // panel adds.
        drawPanel(graphics, right, top + BORDER - (int) scrollDistance, Tesselator.m_85913_(), mouseX, mouseY);
    }
}
