// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.AbstractContainerEventHandler: routes input to children and keeps the focused one.
package net.minecraft.client.gui.components.events;

import java.util.List;

public abstract class AbstractContainerEventHandler implements GuiEventListener {
    private GuiEventListener focused;

    public abstract List<? extends GuiEventListener> m_6702_();

    private void focus(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(x, y, button)) {
                focus(child);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the game, the release goes to the focused child rather than the one under the cursor.
     */
    @Override public boolean m_6348_(double x, double y, int button) {
        return focused != null && focused.m_6348_(x, y, button);
    }

    /**
     * There is no dragging state here; the game forwards a drag only for button 0 after a click
     * started dragging.
     */
    @Override public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(x, y, button, dragX, dragY);
    }

    @Override public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener child : List.copyOf(m_6702_())) if (child.m_5953_(x, y) && child.m_6050_(x, y, delta)) return true;
        return false;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        return focused != null && focused.m_5534_(character, modifiers);
    }
}
