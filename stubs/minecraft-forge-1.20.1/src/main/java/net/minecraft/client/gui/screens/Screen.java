// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: keeps its title, size and widgets; draws its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    /** Host entry: modifier keys currently held (the stand-in has no keyboard). */
    public static boolean control, shift, alt;
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    public static boolean m_96637_() { return control; }

    public static boolean m_96638_() { return shift; }

    public static boolean m_96639_() { return alt; }

    /** init: sets the size, drops the old widgets, calls {@link #m_7856_()} and posts Forge's Init.Post. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        // Forge's Init.Pre event is not posted here, unlike the game, which posts it before init.
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::add));
    }

    /** resize */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        m_6575_(minecraft, width, height);
    }

    protected void m_7856_() {}

    public void m_86600_() {}

    @Override public List<? extends GuiEventListener> m_6702_() { return children; }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        add(widget);
        return widget;
    }

    private void add(GuiEventListener listener) {
        children.add(listener);
        if (listener instanceof Renderable renderable) renderables.add(renderable);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) {}

    public boolean m_7043_() { return true; }

    /** keyPressed: Escape closes the screen. */
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Ignores m_7043_ here; in the game Escape closes only when that returns true.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
